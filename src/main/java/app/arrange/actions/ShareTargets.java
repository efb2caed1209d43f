package app.arrange.actions;

/**
 * Channel hooks that ArrangePresenter calls before it updates the view.
 */
public interface ShareTargets {
    public void shareToFacebook();
    public void shareByEmail();
    public void shareToTwitter();
    public void shareToMore();
    public void openShareSheet();
}
