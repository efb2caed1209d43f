/*
 * Implements each share and home analytics hook by forwarding it to the shared AnalyticsTracker
 * instance. Share events pass a fixed channel label, and only the home event needs the stored
 * activity.
 */
package app.arrange.actions;

import android.app.Activity;

import app.analytics.AnalyticsTracker;

public class ShareTargetsImpl implements ShareTargets {

    /**
     * Kept only so logHomeViewed can hand it to the tracker.
     */
    public Activity activity;

    public ShareTargetsImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void logFacebookShare() {
        AnalyticsTracker.Companion.getInstance().logShareToChannel("Facebook");
    }

    @Override
    public void logEmailShare() {
        AnalyticsTracker.Companion.getInstance().logShareToChannel("Email");
    }

    @Override
    public void logTwitterShare() {
        AnalyticsTracker.Companion.getInstance().logShareToChannel("Twitter");
    }

    @Override
    public void logSharePopupViewed() {
        AnalyticsTracker.Companion.getInstance().logSharePopupViewed();
    }

    @Override
    public void logHomeViewed() {
        AnalyticsTracker.Companion.getInstance().logHomeViewed(activity);
    }
}
