package app.arrange.actions;

/**
 * Screens and shares that ArrangePresenter drives; checkInstalledPacks runs inside its constructor.
 */
public interface ArrangeView
{
    public void checkInstalledPacks();
    public void openSettingsScreen();
    public void openAboutScreen();
    public void showShareDialog();
    public void shareOnFacebook();
    public void shareByEmail();
    public void shareOnTwitter();
    public void dismissShareDialog();
    public void openPracticeScreen();
    public void openTestScreen();
}
