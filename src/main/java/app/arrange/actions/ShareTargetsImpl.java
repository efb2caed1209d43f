package app.arrange.actions;

import android.app.Activity;

import app.analytics.AnalyticsTracker;

/**
 * Every target here only logs an analytics event; nothing is posted to the channel itself.
 */
public class ShareTargetsImpl implements ShareTargets {

    public Activity activity;

    public ShareTargetsImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void shareToFacebook() {
        AnalyticsTracker.Companion.getInstance().logShareToChannel("Facebook");
    }

    @Override
    public void shareByEmail() {
        AnalyticsTracker.Companion.getInstance().logShareToChannel("Email");
    }

    @Override
    public void shareToTwitter() {
        AnalyticsTracker.Companion.getInstance().logShareToChannel("Twitter");
    }

    @Override
    public void shareToMore() {
        AnalyticsTracker.Companion.getInstance().logSharePopupViewed();
    }

    @Override
    public void openShareSheet() {
        // Logs the home-viewed event and passes the activity along.
        AnalyticsTracker.Companion.getInstance().logHomeViewed(activity);
    }
}
