package app.arrange.actions;

/**
 * Implemented by ArrangePresenter; each home screen action runs the presenter method named below.
 */
public interface ArrangeController extends FirstPageActions
{
    public void openShareSheet();
    public void showLoading();
    public void hideLoading();
    public void onEmailShared();
    public void onTwitterShared();
    public void onFacebookShared();
    public void showEmptyState();
    public void onMoreShared();
    public void showErrorState();
    public void refreshState();

    @Override
    default void start() { openShareSheet(); }

    @Override
    default void openPractice() { showLoading(); }

    @Override
    default void openTest() { hideLoading(); }

    @Override
    default void openAbout() { showErrorState(); }

    @Override
    default void openSettings() { showEmptyState(); }

    @Override
    default void openShare() { onMoreShared(); }

    @Override
    default void hideShareDialog() { refreshState(); }

    @Override
    default void shareToFacebook() { onFacebookShared(); }

    @Override
    default void shareToTwitter() { onTwitterShared(); }

    @Override
    default void shareByEmail() { onEmailShared(); }
}
