/*
 * Holds a fixed list of nine question packs, each a guid and a display name, filled in order when
 * the catalog is built.
 */
package app.core;

import java.util.ArrayList;

import leg.bc.models.Pack;

public class PackCatalog {

    public ArrayList<Pack> packs;
    public PackCatalog() {
        packs = new ArrayList<Pack>();
        populate();
    }

    /**
     * Returns the live list, so changes made by callers show in the catalog.
     */
    public ArrayList<Pack> getPacks() {
        return packs;
    }

    /**
     * Appends rather than replaces, so a second call duplicates all nine entries.
     */
    public final void populate() {
        packs.add(new Pack("BCQP0001", "Beginner Pack 1"));
        packs.add(new Pack("BCQP0002", "Beginner Pack 2"));
        packs.add(new Pack("ECQP0001", "Elementary Pack 1"));
        packs.add(new Pack("ECQP0002", "Elementary Pack 2"));
        packs.add(new Pack("ECQP0003", "Elementary Pack 3"));
        packs.add(new Pack("ICQP0001", "Intermediate Pack 1"));
        packs.add(new Pack("ICQP0002", "Intermediate Pack 2"));
        packs.add(new Pack("ACQP0001", "Advanced Pack 1"));
        packs.add(new Pack("ACQP0002", "Advanced Pack 2"));
    }

}
