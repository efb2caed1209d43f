package app.arrange.packs;

/**
 * Analytics events forwarded by PackArrangePresenter; ViewActionsImpl implements them as analytics
 * calls.
 */
public interface PackListView
{
    public void logEditClicked();
    public void logBannerAdClicked();
    public void logBannerAdLoaded();
    public void logPackReorder(String packNames);
    public void logPackReset(String packName);
    public void logPacksViewed();
}
