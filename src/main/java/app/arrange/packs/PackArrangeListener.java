/*
 * Callbacks through which PackArrangePresenter hands back opened or resolved packs and each built
 * list of items.
 */
package app.arrange.packs;

import java.util.List;

import leg.bc.models.Pack;
import leg.bc.models.PackItem;

public interface PackArrangeListener
{
    public void onPackOpened(Pack pack);
    public void onPacksLoaded(List<PackItem> packs);
    public void onPackResolved(Pack pack);
    public void onListReady(List<PackItem> items);
    public void onArrangementChanged(List<PackItem> items);
}
