package app.quiz.topic;

import android.app.Activity;

import app.analytics.AnalyticsTracker;
import app.core.SettingsPrefs;

/**
 * Maps each topic action to an analytics event only. None of these methods opens, shares or
 * navigates anything itself.
 */
public class ActivityTopicListener implements TopicListener {

    public Activity activity;

    public ActivityTopicListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void openTopic(String packId, String categoryId) {
        AnalyticsTracker.Companion.getInstance().logPracticeTopicReset(packId, categoryId);
    }

    @Override
    public void shareTopic(String categoryId) {
        AnalyticsTracker.Companion.getInstance().logPracticeTopicViewed(
                this.activity,
                categoryId);
    }

    @Override
    public void openStore(String packId) {
        AnalyticsTracker.Companion.getInstance().logPracticeTopicEditClicked(packId);
    }

    @Override
    public void showRewardAd() {
        // Ad events carry the topic banner unit and the topic-list interval, read from
        // SettingsPrefs when the event is logged.
        AnalyticsTracker.Companion.getInstance().logTopicListBannerAdClicked(
                SettingsPrefs.getBannerQuestionTopicAdUnit(this.activity),
                SettingsPrefs.getNativeExpressTopicListEvery(this.activity));
    }

    @Override
    public void hideRewardAd() {
        AnalyticsTracker.Companion.getInstance().logTopicListBannerAdLoaded(
                SettingsPrefs.getBannerQuestionTopicAdUnit(this.activity),
                SettingsPrefs.getNativeExpressTopicListEvery(this.activity));
    }
}
