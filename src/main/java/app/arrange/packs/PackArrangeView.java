package app.arrange.packs;

import java.util.List;

import leg.bc.models.Pack;
import leg.bc.models.PackItem;

/**
 * Operations on the pack arrangement screen; results come back through PackArrangeListener
 * callbacks rather than return values.
 */
public interface PackArrangeView
{
    public void loadArrangement();
    public void saveArrangement(List<PackItem> items);
    public void loadPacks();
    public void selectPack(Pack pack);
    public void openArrangeScreen();
    public void selectPackByGuid(String packGuid);
    public void refreshPacks();
    public void showFirstPacks();
    public void showSecondPacks();
    public void openPackDetail(String packGuid);
    public void clearPack(String pack_guid, String pack_id);
}
