/*
 * Logs result-screen events to the shared AnalyticsTracker and chooses practice or test events by
 * an isPractice flag. The stored activity is passed only with result-viewed events.
 */
package app.result.ui;

import android.app.Activity;

import app.analytics.AnalyticsTracker;

public class ShareHelper {

    public Activity activity;

    public ShareHelper(Activity activity)
    {
        this.activity = activity;
    }


    /**
     * Practice continues log the guid and the label; test continues log only the guid.
     */
    public void logContinueClicked(boolean isPractice, String resultGuid, String label) {
        if(isPractice) {
            AnalyticsTracker.Companion.getInstance().logPracticeResultContinue(resultGuid, label);
        } else {
            AnalyticsTracker.Companion.getInstance().logTestResultContinueClicked(resultGuid);
        }
    }

    /**
     * Always logs a test review event, keyed by the result guid alone.
     */
    public void logReviewClicked(String resultGuid, String topicName) {
        AnalyticsTracker.Companion.getInstance().logTestResultReviewClicked(resultGuid);
    }

    /**
     * Practice events omit the time and test events omit label, so each branch forwards a different
     * subset of the arguments.
     */
    public void logResultViewed(boolean isPractice, String resultGuid, String label, int correct, int unanswered, int questionCount, int timeSeconds) {
        if(isPractice) {
            AnalyticsTracker.Companion.getInstance().logPracticeResultViewed(activity, resultGuid, label, correct, unanswered, questionCount);
        } else {
            AnalyticsTracker.Companion.getInstance().logTestResultViewed(activity, resultGuid, correct, unanswered, questionCount, timeSeconds);
        }
    }
}
