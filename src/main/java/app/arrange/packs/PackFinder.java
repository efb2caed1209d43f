/*
 * Supplies every available pack; used when no saved order exists.
 */
package app.arrange.packs;

import java.util.List;

import leg.bc.models.Pack;

public interface PackFinder
{
    public List<Pack> findAllPacks();
}
