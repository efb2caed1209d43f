package app.arrange.packs;

import android.app.Activity;

import app.analytics.AnalyticsTracker;
import app.core.SettingsPrefs;

/**
 * Every display action only logs an analytics event, and the event names differ from the method
 * names.
 */
public class ViewActionsImpl implements PackListView {

    public Activity activity;

    public ViewActionsImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void openArrangeScreen() {
        AnalyticsTracker.Companion.getInstance().logPracticePackViewed(activity);
    }

    @Override
    public void showFirstPacks() {
        // Logs the question-pack banner unit together with the every-X-row setting, which is also
        // the column count.
        AnalyticsTracker.Companion.getInstance().logBannerAdClicked(
                SettingsPrefs.getBannerQuestionPackAdUnit(activity),
                SettingsPrefs.getNativeExpressQuestionEveryXRow(activity)
        );
    }

    @Override
    public void showSecondPacks() {
        AnalyticsTracker.Companion.getInstance().logBannerAdLoaded(
                SettingsPrefs.getBannerQuestionPackAdUnit(activity),
                SettingsPrefs.getNativeExpressQuestionEveryXRow(activity)
        );
    }

    @Override
    public void openPackDetail(String packName) {
        // PackArrangePresenter passes the pack guid here, and it arrives as packName.
        AnalyticsTracker.Companion.getInstance().logPracticePackReset(packName);
    }

    @Override
    public void refreshPacks() {
        AnalyticsTracker.Companion.getInstance().logPracticePackEditClicked();
    }

    @Override
    public void removePack(String packName) {
        AnalyticsTracker.Companion.getInstance().logPracticePackReorder(packName);
    }
}
