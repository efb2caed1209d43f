/*
 * Sends each pack-list event to the shared AnalyticsTracker. The activity is passed along for pack
 * views, and banner events use it to read the ad unit and row interval from settings.
 */
package app.arrange.packs;

import android.app.Activity;

import app.analytics.AnalyticsTracker;
import app.core.SettingsPrefs;

/**
 * Every action only logs an analytics event.
 */
public class ViewActionsImpl implements PackListView {

    public Activity activity;

    public ViewActionsImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void logPacksViewed() {
        AnalyticsTracker.Companion.getInstance().logPracticePackViewed(activity);
    }

    @Override
    public void logBannerAdClicked() {
        // Both banner events carry the same ad unit and row interval, read from settings at the
        // moment of each event. The interval is the same value ColumnCountImpl returns as the
        // column count.
        AnalyticsTracker.Companion.getInstance().logBannerAdClicked(
                SettingsPrefs.getBannerQuestionPackAdUnit(activity),
                SettingsPrefs.getNativeExpressQuestionEveryXRow(activity)
        );
    }

    @Override
    public void logBannerAdLoaded() {
        AnalyticsTracker.Companion.getInstance().logBannerAdLoaded(
                SettingsPrefs.getBannerQuestionPackAdUnit(activity),
                SettingsPrefs.getNativeExpressQuestionEveryXRow(activity)
        );
    }

    @Override
    public void logPackReset(String packName) {
        AnalyticsTracker.Companion.getInstance().logPracticePackReset(packName);
    }

    @Override
    public void logEditClicked() {
        AnalyticsTracker.Companion.getInstance().logPracticePackEditClicked();
    }

    @Override
    public void logPackReorder(String packNames) {
        AnalyticsTracker.Companion.getInstance().logPracticePackReorder(packNames);
    }
}
