/*
 * Sends pack-screen analytics through the AnalyticsTracker singleton, using the held activity as
 * context. Both banner events carry the question-pack banner ad unit and the every-X-row setting,
 * read from SettingsPrefs at the moment of the event.
 */
package app.pack.presenter;

import android.app.Activity;

import app.analytics.AnalyticsTracker;
import app.core.SettingsPrefs;

public class ActivityActions implements TrackScreen {

    public Activity activity;

    public ActivityActions(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void trackView() {
        AnalyticsTracker.Companion.getInstance().logTestPackViewed(this.activity);
    }

    @Override
    public void trackBannerClicked() {
        AnalyticsTracker.Companion.getInstance().logTopicListBannerAdClicked(
                SettingsPrefs.getBannerQuestionPackAdUnit(this.activity),
                SettingsPrefs.getNativeExpressQuestionEveryXRow(this.activity));
    }

    @Override
    public void trackBannerLoaded() {
        AnalyticsTracker.Companion.getInstance().logTopicListBannerAdLoaded(
                SettingsPrefs.getBannerQuestionPackAdUnit(this.activity),
                SettingsPrefs.getNativeExpressQuestionEveryXRow(this.activity));
    }
}
