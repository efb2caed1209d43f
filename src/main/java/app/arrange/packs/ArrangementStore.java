/*
 * Persists a pack order given as the displayed list of items.
 */
package app.arrange.packs;

import java.util.List;

import leg.bc.models.PackItem;

public interface ArrangementStore {
    void saveArrangement(List<PackItem> items);
}
