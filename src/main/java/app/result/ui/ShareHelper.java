package app.result.ui;

import android.app.Activity;

import app.analytics.AnalyticsTracker;

/**
 * Records result-screen analytics events; none of these methods opens a share UI. Practice events
 * carry a label and test events do not.
 */
public class ShareHelper {

    public Activity activity;

    public ShareHelper(Activity activity)
    {
        this.activity = activity;
    }


    public void share(boolean isPractice, String resultGuid, String label) {
        if(isPractice) {
            AnalyticsTracker.Companion.getInstance().logPracticeResultContinue(resultGuid, label);
        } else {
            AnalyticsTracker.Companion.getInstance().logTestResultContinueClicked(resultGuid);
        }
    }

    public void shareLink(String resultGuid, String share_link) {
        AnalyticsTracker.Companion.getInstance().logTestResultReviewClicked(resultGuid);
    }

    /**
     * Practice events omit total and test events omit label, so each branch forwards a different
     * subset of the counts.
     */
    public void shareWithCounts(boolean isPractice, String resultGuid, String label, int correct, int wrong, int noAnswer, int total) {
        if(isPractice) {
            AnalyticsTracker.Companion.getInstance().logPracticeResultViewed(activity, resultGuid, label, correct, wrong, noAnswer);
        } else {
            AnalyticsTracker.Companion.getInstance().logTestResultViewed(activity, resultGuid, correct, wrong, noAnswer, total);
        }
    }
}
