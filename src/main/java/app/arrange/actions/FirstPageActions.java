package app.arrange.actions;

/**
 * What the home screen asks for; ArrangeController maps each action onto its presenter.
 */
public interface FirstPageActions
{
    public void start();
    public void openPractice();
    public void openTest();
    public void openAbout();
    public void openSettings();
    public void openShare();
    public void hideShareDialog();
    public void shareToFacebook();
    public void shareToTwitter();
    public void shareByEmail();
}
