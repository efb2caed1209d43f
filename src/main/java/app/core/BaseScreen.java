package app.core;

/**
 * Screen base with setup, teardown and refresh hooks. Lifecycle events go out through
 * BaseScreenListener.
 */
public abstract class BaseScreen {

    public BaseScreenListener listener;

    public BaseScreen(BaseScreenListener listener) {
        this.listener = listener;
    }

    public abstract void setup();

    public abstract void teardown();

    public abstract void refresh();

    public interface BaseScreenListener {
        void onEnter();

        void onReset();

        void onExit();

        void onRefresh();

        void onDismiss();
    }
}
