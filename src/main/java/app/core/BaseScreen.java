package app.core;

/**
 * Screen base with create, load and show hooks. Lifecycle events go out through
 * BaseScreenListener.
 */
public abstract class BaseScreen {

    public BaseScreenListener listener;

    public BaseScreen(BaseScreenListener listener) {
        this.listener = listener;
    }

    public abstract void load();

    public abstract void show();

    public abstract void create();

    public interface BaseScreenListener {
        void onLoadFailed();

        void onLoaded();

        void onExit();

        void onOpened();

        void onClicked();
    }
}
