/*
 * Base for a controller that builds a View, binds it, resizes it by width and density, and reports
 * clicks, impressions and load failures to its listener.
 */
package app.core;

import android.view.View;

public abstract class ViewController {

    public ViewControllerListener listener;

    public void setListener(ViewControllerListener listener) {
        this.listener = listener;
    }

    public abstract View createView();
    public abstract void onBind();
    public abstract void resize(int width, float density);


    public interface ViewControllerListener {
        void onClicked();
        void onLoadFailed();
        void onImpression();
    }

}
