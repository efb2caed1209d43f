package app.arrange.actions;

public class ArrangePresenter implements ArrangeController
{
    public ArrangeView view;
    public ShareTargets shareTargets;

    public ArrangePresenter(ArrangeView view, ShareTargets shareTargets)
    {
        this.view = view;
        this.shareTargets = shareTargets;
        // Runs during construction, so the view must be able to build its widgets before the
        // presenter is fully created.
        this.view.setupViews();
    }

    @Override
    public void openShareSheet()
    {
        shareTargets.openShareSheet();
    }

    @Override
    public void showLoading()
    {
        view.showLoading();
    }

    @Override
    public void hideLoading()
    {
        view.hideLoading();
    }

    @Override
    public void onEmailShared()
    {
        // Each share handler records the channel first, then switches the view state and refreshes
        // it.
        shareTargets.shareByEmail();
        view.showAddButton();
        view.refreshState();
    }

    @Override
    public void onTwitterShared()
    {
        shareTargets.shareToTwitter();
        view.showRemoveButton();
        view.refreshState();
    }

    @Override
    public void onFacebookShared()
    {
        shareTargets.shareToFacebook();
        view.showDefaultState();
        view.refreshState();
    }

    @Override
    public void showEmptyState()
    {
        view.showEmptyState();
    }

    @Override
    public void onMoreShared()
    {
        shareTargets.shareToMore();
        // Unlike the other share handlers, this one does not call refreshState afterwards.
        view.showCompleteState();
    }

    @Override
    public void showErrorState()
    {
        view.showErrorState();

    }

    @Override
    public void refreshState()
    {
        view.refreshState();
    }

}
