/*
 * Operations PackArrangePresenter offers its screen: loading packs or the spaced arrangement,
 * saving a new order, resolving a pack by guid, clearing a pack's progress and logging events.
 */
package app.arrange.packs;

import java.util.List;

import leg.bc.models.Pack;
import leg.bc.models.PackItem;

public interface PackArrangeView
{
    public void loadArrangement();
    public void saveArrangement(List<PackItem> items);
    public void loadPacks();
    public void selectPack(Pack pack);
    public void logPacksViewed();
    public void selectPackByGuid(String packGuid);
    public void logEditClicked();
    public void logBannerAdClicked();
    public void logBannerAdLoaded();
    public void logPackReset(String packName);
    public void clearPack(String pack_guid, String pack_id);
}
