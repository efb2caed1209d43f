/*
 * Decides how to ask the user for a rating. A remote config value picks between opening a store
 * link and a fallback prompt, and both are handed to a RateListener. The builder collects the
 * context and listener, and buildAndPrompt also runs the prompt at once.
 */
package app.core;

import android.content.Context;

import bc.leg.us.R;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class RateAppHelper {

    public Context context;
    public RateListener listener;

    public RateAppHelper(Context context, RateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static RateAppBuilder builder (Context context) {
        return new RateAppBuilder(context);
    }


    public void promptRate() {
        // Without a listener there is nowhere to send either result, so nothing happens.
        if (listener == null) {
            return;
        }
        long version = FirebaseRemoteConfig.getInstance().getLong("forceUpdate_build_version");
        // A value above 1130 opens the rate_app_url link; 1130 or less shows the fallback.
        if (version > 1130L) {
            this.listener.openStoreUrl(this.context.getString(R.string.rate_app_url));
        } else {
            listener.showRateFallback();
        }
    }


    public static class RateAppBuilder {

        public Context context;
        public RateListener listener;

        public RateAppBuilder(Context context) {
            this.context = context;
        }

        public RateAppBuilder setListener(RateListener listener) {
            this.listener = listener;
            return this;
        }

        public RateAppHelper build() {
            return new RateAppHelper(this.context, this.listener);
        }

        public RateAppHelper buildAndPrompt(){
            RateAppHelper helper = build();
            helper.promptRate();

            return helper;
        }
    }

    public interface RateListener {
        void showRateFallback();

        void openStoreUrl(String packageName);
    }
}
