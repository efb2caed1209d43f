/*
 * Finds all packs by passing its context to Pack.findPacks; the presenter uses it whenever no
 * arrangement is saved.
 */
package app.arrange.packs;

import android.content.Context;

import java.util.List;

import leg.bc.models.Pack;

public class PackFinderImpl implements PackFinder
{
    public Context context;

    public PackFinderImpl(Context context)
    {
        this.context = context;
    }

    @Override
    public List<Pack> findAllPacks()
    {
        return Pack.findPacks(this.context);
    }
}
