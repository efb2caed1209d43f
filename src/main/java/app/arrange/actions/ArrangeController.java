/*
 * Bridges the home screen's action names to the presenter's own method names. Each
 * FirstPageActions method has a default body that calls exactly one abstract method here, so an
 * implementer supplies only those ten methods while the home screen keeps calling the interface it
 * knows.
 */
package app.arrange.actions;

/**
 * Implemented by ArrangePresenter; each home screen action runs the presenter method named below.
 */
public interface ArrangeController extends FirstPageActions
{
    public void logHomeViewed();
    public void openPracticeScreen();
    public void openTestScreen();
    public void onEmailShared();
    public void onTwitterShared();
    public void onFacebookShared();
    public void openSettingsScreen();
    public void showShareDialog();
    public void openAboutScreen();
    public void dismissShareDialog();

    /**
     * start only logs that the home screen was viewed; it opens nothing.
     */
    @Override
    default void start() { logHomeViewed(); }

    @Override
    default void openPractice() { openPracticeScreen(); }

    @Override
    default void openTest() { openTestScreen(); }

    @Override
    default void openAbout() { openAboutScreen(); }

    @Override
    default void openSettings() { openSettingsScreen(); }

    @Override
    default void openShare() { showShareDialog(); }

    @Override
    default void hideShareDialog() { dismissShareDialog(); }

    @Override
    default void shareToFacebook() { onFacebookShared(); }

    @Override
    default void shareToTwitter() { onTwitterShared(); }

    @Override
    default void shareByEmail() { onEmailShared(); }
}
