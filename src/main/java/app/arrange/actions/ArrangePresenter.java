package app.arrange.actions;

public class ArrangePresenter implements ArrangeController
{
    public ArrangeView view;
    public ShareTargets shareTargets;

    public ArrangePresenter(ArrangeView view, ShareTargets shareTargets)
    {
        this.view = view;
        this.shareTargets = shareTargets;
        // Runs during construction, so the view's check runs before the
        // presenter is fully created.
        this.view.checkInstalledPacks();
    }

    @Override
    public void logHomeViewed()
    {
        shareTargets.logHomeViewed();
    }

    @Override
    public void openPracticeScreen()
    {
        view.openPracticeScreen();
    }

    @Override
    public void openTestScreen()
    {
        view.openTestScreen();
    }

    @Override
    public void onEmailShared()
    {
        // Each share handler records the channel first, then shares through the view and dismisses
        // the share dialog.
        shareTargets.logEmailShare();
        view.shareByEmail();
        view.dismissShareDialog();
    }

    @Override
    public void onTwitterShared()
    {
        shareTargets.logTwitterShare();
        view.shareOnTwitter();
        view.dismissShareDialog();
    }

    @Override
    public void onFacebookShared()
    {
        shareTargets.logFacebookShare();
        view.shareOnFacebook();
        view.dismissShareDialog();
    }

    @Override
    public void openSettingsScreen()
    {
        view.openSettingsScreen();
    }

    @Override
    public void showShareDialog()
    {
        shareTargets.logSharePopupViewed();
        // Unlike the other share handlers, this one does not call dismissShareDialog afterwards.
        view.showShareDialog();
    }

    @Override
    public void openAboutScreen()
    {
        view.openAboutScreen();

    }

    @Override
    public void dismissShareDialog()
    {
        view.dismissShareDialog();
    }

}
