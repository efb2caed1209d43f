/*
 * Loads the saved pack order; the presenter treats null as no order saved.
 */
package app.arrange.packs;

import java.util.ArrayList;

import leg.bc.models.Pack;

public interface PackSource
{
    public ArrayList<Pack> loadArrangedPacks();
}
