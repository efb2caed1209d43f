/*
 * Implements TopicListener by forwarding each topic-list event to the AnalyticsTracker singleton.
 * Reset, edit and view events pass their pack and topic names through, and the view event also
 * receives the activity. Ad click and load events carry the topic banner ad unit and the
 * topic-list every-N value, both read from SettingsPrefs when the event fires.
 */
package app.quiz.topic;

import android.app.Activity;

import app.analytics.AnalyticsTracker;
import app.core.SettingsPrefs;

public class ActivityTopicListener implements TopicListener {

    public Activity activity;

    public ActivityTopicListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void logTopicReset(String packGuid, String topicName) {
        AnalyticsTracker.Companion.getInstance().logPracticeTopicReset(packGuid, topicName);
    }

    @Override
    public void logTopicsViewed(String packName) {
        AnalyticsTracker.Companion.getInstance().logPracticeTopicViewed(
                this.activity,
                packName);
    }

    @Override
    public void logEditClicked(String packName) {
        AnalyticsTracker.Companion.getInstance().logPracticeTopicEditClicked(packName);
    }

    @Override
    public void logAdClicked() {
        AnalyticsTracker.Companion.getInstance().logTopicListBannerAdClicked(
                SettingsPrefs.getBannerQuestionTopicAdUnit(this.activity),
                SettingsPrefs.getNativeExpressTopicListEvery(this.activity));
    }

    @Override
    public void logAdLoaded() {
        AnalyticsTracker.Companion.getInstance().logTopicListBannerAdLoaded(
                SettingsPrefs.getBannerQuestionTopicAdUnit(this.activity),
                SettingsPrefs.getNativeExpressTopicListEvery(this.activity));
    }
}
