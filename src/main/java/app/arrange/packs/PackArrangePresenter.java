/*
 * Loads packs in their saved order, or every pack found when no order is stored, and turns them
 * into PackItem lists for the screen, inserting empty items at a column-based interval. Results go
 * out through the listener, not return values. loadArrangement and notifyArrangementChanged both
 * rebuild the shared items list before passing it on. Saving an order logs it, persists it, then
 * rebuilds and reports the list. Log calls are forwarded to viewActions.
 */
package app.arrange.packs;

import java.util.ArrayList;
import java.util.List;

import leg.bc.models.Pack;
import leg.bc.models.PackItem;

public class PackArrangePresenter implements PackArrangeView
{
    public PackArrangeListener listener;
    public ColumnCountProvider columnProvider;
    public PackFinder packFinder;
    public PackSource packSourceLocal;
    public PackStore packStore;
    public PackListView viewActions;
    public ArrangementStore arrangementStore;
    /**
     * Cached by rebuildItems; -1 means no context and leads to an empty list.
     */
    public int columnCount;
    public List<Pack> packs = new ArrayList<>();
    /**
     * The same list object is reused by each rebuild and passed to the listener, so a listener
     * that keeps it sees it change on the next rebuild.
     */
    public List<PackItem> items = new ArrayList<>();

    public PackArrangePresenter(PackArrangeListener listener,
                                PackStoreImpl packStore,
                                PackFinderImpl packFinder,
                                SharedPrefsPackSource packSourceLocal,
                                ColumnCountImpl columnProvider,
                                ArrangementStore arrangementStore,
                                ViewActionsImpl viewActions)
    {
        this.listener = listener;
        this.packStore = packStore;
        this.packFinder = packFinder;
        this.columnProvider = columnProvider;
        this.packSourceLocal = packSourceLocal;
        this.arrangementStore = arrangementStore;
        this.viewActions = viewActions;
    }

    @Override
    public void logPacksViewed()
    {
        viewActions.logPacksViewed();
    }

    @Override
    public void logBannerAdClicked()
    {
        viewActions.logBannerAdClicked();
    }

    @Override
    public void logBannerAdLoaded()
    {
        viewActions.logBannerAdLoaded();
    }

    @Override
    public void logPackReset(String packName)
    {
        viewActions.logPackReset(packName);
    }

    @Override
    public void logEditClicked()
    {
        viewActions.logEditClicked();
    }

    @Override
    public void clearPack(String pack_guid, String pack_id)
    {
        // Resets the pack's topic progress and deletes its responses, then sets its progress to 0
        // in both the database and the saved arrangement.
        packStore.deletePack(pack_id);
        packStore.updateProgress(pack_guid, pack_id, 0);
    }

    @Override
    public void loadArrangement()
    {
        this.rebuildItems();
        listener.onListReady(items);
    }

    @Override
    public void loadPacks()
    {
        List<PackItem> pack_items = new ArrayList<>();
        packs.clear();

        // Null means no order has been saved yet; an empty saved list is used as is and yields no
        // items.
        if(packSourceLocal.loadArrangedPacks() == null)
            packs = packFinder.findAllPacks();
        else
            packs = packSourceLocal.loadArrangedPacks();

        // convert to list of PackItem
        for(Pack pack : packs)
            pack_items.add(new PackItem(pack));

        listener.onPacksLoaded(pack_items);
    }

    @Override
    public void selectPack(Pack pack)
    {
        listener.onPackOpened(pack);
    }

    @Override
    public void saveArrangement(List<PackItem> items)
    {
        String pack_names = "";

        for(PackItem pm : items)
            if(pm.getPack() != null)
                pack_names += ", " + pm.getPack().getName();

        // Builds ", A, B" and strips the first separator, so packs A and B give "A, B"; with no
        // packs the string stays empty.
        this.logPackReorder(pack_names.replaceFirst(", ", ""));

        arrangementStore.saveArrangement(items);
        // Rebuilds from the order just saved, so the listener gets the new order with the empty
        // items placed again.
        this.notifyArrangementChanged();
    }

    @Override
    public void selectPackByGuid(String packGuid)
    {
        Pack selected_pack = null;
        packs.clear();

        if(packSourceLocal.loadArrangedPacks() == null)
            packs = packFinder.findAllPacks();
        else
            packs = packSourceLocal.loadArrangedPacks();

        // The loop does not stop at the first match, so when several guids match ignoring case the
        // last one wins; with no match the listener gets null.
        for(Pack pack : packs)
            if(pack.getGuid().equalsIgnoreCase(packGuid))
                selected_pack = pack;

        listener.onPackResolved(selected_pack);
    }

    public final void rebuildItems()
    {
        columnCount = columnProvider.getColumnCount();
        items.clear();

        // Returning here leaves items empty, because it was cleared above.
        if(columnCount == -1)
            return;

        if(packSourceLocal.loadArrangedPacks() == null)
            packs = packFinder.findAllPacks();
        else
            packs = packSourceLocal.loadArrangedPacks();


        if(columnCount > 1)
        {
            int temp_count = 0; // counts list positions

            // every columnCount-th position gets an empty item
            for(int i = 0; i != packs.size();)
            {
                // Positions are counted from 1, and i advances only when a pack is placed. With
                // columnCount 3 and packs A, B, C, D the list is A, B, empty, C, D. The loop ends
                // right after the last pack, and an empty pack list runs no iteration. A count of
                // 1 or less, other than -1, lists the packs alone.
                temp_count++;

                if(temp_count % columnCount == 0)
                {
                    items.add(new PackItem(null));
                }
                else
                {
                    items.add(new PackItem(packs.get(i)));
                    i++;
                }
            }
        }
        else
        {
            for(Pack pack : packs)
                items.add(new PackItem(pack));
        }
    }

    /**
     * Used after a save, so the listener receives onArrangementChanged instead of onListReady,
     * with the same rebuilt list.
     */
    public void notifyArrangementChanged()
    {
        this.rebuildItems();
        listener.onArrangementChanged(items);
    }

    public void logPackReorder(String packNames)
    {
        viewActions.logPackReorder(packNames);
    }
}
