package app.arrange.packs;

/**
 * Display actions forwarded by PackArrangePresenter; ViewActionsImpl implements them as analytics
 * calls.
 */
public interface PackListView
{
    public void refreshPacks();
    public void showFirstPacks();
    public void showSecondPacks();
    public void removePack(String message);
    public void openPackDetail(String packGuid);
    public void openArrangeScreen();
}
