package app.arrange.actions;

/**
 * Screen states driven by ArrangePresenter; setupViews runs inside the presenter's constructor.
 */
public interface ArrangeView
{
    public void setupViews();
    public void showEmptyState();
    public void showErrorState();
    public void showCompleteState();
    public void showDefaultState();
    public void showAddButton();
    public void showRemoveButton();
    public void refreshState();
    public void showLoading();
    public void hideLoading();
}
