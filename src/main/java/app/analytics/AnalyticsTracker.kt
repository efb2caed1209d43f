/*
 * Sends app usage events to Firebase Analytics through one shared tracker that callers reach with
 * getInstance and must set up with initialize before any event is sent. Each log method builds a
 * parameter bundle with ParametersBuilder and passes it to logEvent on the stored
 * FirebaseAnalytics handle. Screen-level methods first log a generic screen_view and then their
 * own custom event, so one call sends two events. Methods that receive a pack guid shorten it with
 * buildPackCode before it appears in any parameter. Several methods share one event name and
 * differ only in which parameter key they set.
 */
package app.analytics

import android.app.Activity
import android.content.Context

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder

import java.util.Locale

/**
 * Holds one optional FirebaseAnalytics handle as its only state; every method reads it, and
 * initialize is the only method that sets it.
 */
class AnalyticsTracker {

    /**
     * Stays null until initialize runs, and every log method reaches it through a safe call, so
     * events logged before initialize are silently skipped rather than throwing.
     */
    private var firebaseAnalytics: FirebaseAnalytics? = null

    fun initialize(context: Context) {
        // Calling initialize again just replaces the handle with whatever getInstance returns for
        // the new context.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    /**
     * Sends the generic screen_view event that the *Viewed methods call before their own event,
     * using the caller's label for screen_name and the activity's localClassName for screen_class.
     */
    fun logScreenView(activity: Activity, screenName: String) {
        firebaseAnalytics?.let { analytics ->
            val bundle = ParametersBuilder().apply {
                param("screen_name", screenName)
                param("screen_class", activity.localClassName)
            }
            analytics.logEvent("screen_view", bundle.bundle)
        }
    }

    fun logJoinUsClicked() {
        // Events without parameters still pass a bundle, built empty from a fresh
        // ParametersBuilder.
        firebaseAnalytics?.logEvent("leg_joinus_clicked", ParametersBuilder().bundle)
    }
    fun logLearnEnglishClicked() {
        firebaseAnalytics?.logEvent("leg_learnenglish_clicked", ParametersBuilder().bundle)
    }
    fun logDownloadAppClicked(appName: String) {
        firebaseAnalytics?.let { analytics ->
            val params = ParametersBuilder().apply {
                // appName is passed through unchanged as the only parameter.
                param("app_name", appName)
            }
            analytics.logEvent("leg_download_app_clicked", params.bundle)
        }
    }
    fun logPrivacyClicked() {
        firebaseAnalytics?.logEvent("leg_privacy_clicked", ParametersBuilder().bundle)
    }
    fun logRateAppClicked() {
        firebaseAnalytics?.logEvent("leg_rateapp_clicked", ParametersBuilder().bundle)
    }

    /**
     * Sends screen_view labelled "about_us" and then leg_aboutus_viewed; logHelpViewed,
     * logHomeViewed, logSettingsViewed, logPracticePackViewed and logTestPackViewed follow the
     * same two-event order.
     */
    fun logAboutUsViewed(activity: Activity) {
        logScreenView(activity, "about_us")
        firebaseAnalytics?.logEvent("leg_aboutus_viewed", ParametersBuilder().bundle)
    }

    fun logVisitWebsiteClicked() {
        firebaseAnalytics?.logEvent("leg_visitwebsite_clicked", ParametersBuilder().bundle)
    }

    /**
     * Sends the same leg_banner_ads_clicked event name as logTopicListBannerAdClicked; only the
     * parameter key (question_pack_list here, topic_list there) tells the two placements apart.
     */
    fun logBannerAdClicked(adUnit: String, everyXRow: Int) {
        firebaseAnalytics?.let { analytics ->
            val params = ParametersBuilder().apply {
                // everyXRow is embedded in the value, so 5 gives "at_every_5_row".
                param("question_pack_list", "at_every_${everyXRow}_row")
            }
            analytics.logEvent("leg_banner_ads_clicked", params.bundle)
        }
    }

    fun logBannerAdLoaded(adUnit: String, everyXRow: Int) {
        firebaseAnalytics?.let { analytics ->
            val params = ParametersBuilder().apply {
                param("question_pack_list", "at_every_${everyXRow}_row")
            }
            analytics.logEvent("leg_banner_ads_loaded", params.bundle)
        }
    }

    /**
     * The launch, practice_next, practice_exit and test_exit interstitial methods all reuse
     * leg_interstitial_ads_loaded, _clicked or _dismissed; the parameter key names the placement.
     */
    fun logLaunchInterstitialAdLoaded(adUnit: String, count: Int) {
        firebaseAnalytics?.let { analytics ->
            val params = ParametersBuilder().apply {
                // count is embedded in the value, so 3 gives "after_first_3_launches".
                param("launch", "after_first_${count}_launches")
            }
            analytics.logEvent("leg_interstitial_ads_loaded", params.bundle)
        }
    }

    fun logLaunchInterstitialAdDismissed(adUnit: String, count: Int) {
        firebaseAnalytics?.let { analytics ->
            val params = ParametersBuilder().apply {
                param("launch", "after_first_${count}_launches")
            }
            analytics.logEvent("leg_interstitial_ads_dismissed", params.bundle)
        }
    }

    fun logLaunchInterstitialAdClicked(adUnit: String, count: Int) {
        firebaseAnalytics?.let { analytics ->
            val params = ParametersBuilder().apply {
                param("launch", "after_first_${count}_launches")
            }
            analytics.logEvent("leg_interstitial_ads_clicked", params.bundle)
        }
    }

    /**
     * Same event name as logBannerAdClicked, but the row spacing goes under the topic_list key
     * instead.
     */
    fun logTopicListBannerAdClicked(adUnit: String, everyXRow: Int) {
        firebaseAnalytics?.let { analytics ->
            val params = ParametersBuilder().apply {
                param("topic_list", "at_every_${everyXRow}_row")
            }
            analytics.logEvent("leg_banner_ads_clicked", params.bundle)
        }
    }

    fun logTopicListBannerAdLoaded(adUnit: String, everyXRow: Int) {
        firebaseAnalytics?.let { analytics ->
            val params = ParametersBuilder().apply {
                param("topic_list", "at_every_${everyXRow}_row")
            }
            analytics.logEvent("leg_banner_ads_loaded", params.bundle)
        }
    }

    fun logHelpViewed(activity: Activity) {
        logScreenView(activity, "help")
        firebaseAnalytics?.logEvent("leg_help_viewed", ParametersBuilder().bundle)
    }

    fun logHomeViewed(activity: Activity) {
        logScreenView(activity, "home")
        firebaseAnalytics?.logEvent("leg_landingpage_viewed", ParametersBuilder().bundle)
    }

    /**
     * Sends screen_view labelled "result", then leg_practice_result_viewed with both combined text
     * titles and numeric score fields.
     */
    fun logPracticeResultViewed(activity: Activity, packGuid: String, topicName: String, score: Int, unanswered: Int, total: Int) {
        val packName = buildPackCode(packGuid)
        // Float division, then truncation toward zero: score 7 of total 10 gives 70, and 2 of 3
        // gives 66.666… and so 66. With total 0, Kotlin's conversion gives Long.MAX_VALUE for a
        // positive score and 0 for a score of 0.
        val scorePercentage = (score.toFloat() / total * 100).toLong()
        logScreenView(activity, "result")
        firebaseAnalytics?.let { analytics ->
            val params = ParametersBuilder().apply {
                // Joins the pack code, topic, score and total with underscores, so code "adxy",
                // topic "verbs", 7 of 10 gives "adxy_verbs_7_10".
                param("practice_title_score", "${packName}_${topicName}_${score}_${total}")
                param("practice_title", "${packName}_${topicName}")
                // Counts go in as Long values, so they reach Firebase as numbers rather than text.
                param("score", score.toLong())
                param("not_answer", unanswered.toLong())
                param("score_percentage", scorePercentage)
            }
            analytics.logEvent("leg_practice_result_viewed", params.bundle)
        }
    }

    fun logPracticeResultContinue(packGuid: String, topicName: String) {
        val packName = buildPackCode(packGuid)
        firebaseAnalytics?.let { analytics ->
            val params = ParametersBuilder().apply {
                param("practice_title", "${packName}_${topicName}")
            }
            analytics.logEvent("leg_practice_result_continue", params.bundle)
        }
    }

    /**
     * Unlike the guid-taking methods, pack_name here is the caller's string as given, not passed
     * through buildPackCode; the same holds for the two edit and reset methods that take packName.
     */
    fun logPracticeTopicViewed(activity: Activity, packName: String) {
        logScreenView(activity, "practice_topic")
        firebaseAnalytics?.let { analytics ->
            val params = ParametersBuilder().apply {
                param("pack_name", packName)
            }
            analytics.logEvent("leg_practicetopic_viewed", params.bundle)
        }
    }

    fun logPracticeTopicEditClicked(packName: String) {
        firebaseAnalytics?.let { analytics ->
            val params = ParametersBuilder().apply {
                param("pack_name", packName)
            }
            analytics.logEvent("leg_practicetopic_edit_clicked", params.bundle)
        }
    }

    /**
     * Uses the same "<pack code>_<topic>" practice_title format as the practice result and
     * practice page events.
     */
    fun logPracticeTopicReset(packGuid: String, topicName: String) {
        val packName = buildPackCode(packGuid)
        firebaseAnalytics?.let { analytics ->
            val params = ParametersBuilder().apply {
                param("practice_title", "${packName}_${topicName}")
            }
            analytics.logEvent("leg_practicetopic_reset", params.bundle)
        }
    }

    fun logPracticePackViewed(activity: Activity) {
        logScreenView(activity, "practice_pack")
        firebaseAnalytics?.logEvent("leg_practicepack_viewed", ParametersBuilder().bundle)
    }

    fun logPracticePackEditClicked() {
        firebaseAnalytics?.logEvent("leg_practicepack_edit_clicked", ParametersBuilder().bundle)
    }

    /**
     * Expects a comma-separated list and always sends exactly ten parameters, order_1 to order_10.
     */
    fun logPracticePackReorder(order: String) {
        // Spaces next to commas are kept here and trimmed per item below; an empty order string
        // splits into one empty item.
        val packs = order.split(",")
        firebaseAnalytics?.let { analytics ->
            val params = ParametersBuilder().apply {
                for (i in 1..10) {
                    // Missing positions become empty strings, and any packs after the tenth are
                    // dropped: "a, b,c" gives order_1..order_3 as "a", "b", "c" and
                    // order_4..order_10 as "".
                    param("order_$i", packs.getOrNull(i - 1)?.trim() ?: "")
                }
            }
            analytics.logEvent("leg_practicepack_reorder", params.bundle)
        }
    }

    fun logPracticePackReset(packName: String) {
        firebaseAnalytics?.let { analytics ->
            val params = ParametersBuilder().apply {
                param("pack_name", packName)
            }
            analytics.logEvent("leg_practicepack_reset", params.bundle)
        }
    }

    fun logLanguageChosen(language: String) {
        // Stores the language as a user property as well as in the click event, so it is attached
        // to the user and not only to this one event.
        firebaseAnalytics?.setUserProperty("language", language)
        firebaseAnalytics?.let { analytics ->
            val params = ParametersBuilder().apply {
                param("language", language)
            }
            analytics.logEvent("leg_choose_language_clicked", params.bundle)
        }
    }

    fun logSettingsViewed(activity: Activity) {
        logScreenView(activity, "settings")
        firebaseAnalytics?.logEvent("leg_settings_viewed", ParametersBuilder().bundle)
    }

    fun logShareToChannel(channel: String) {
        firebaseAnalytics?.let { analytics ->
            val params = ParametersBuilder().apply {
                param("share_via", channel)
            }
            analytics.logEvent("leg_sharetochannel_clicked", params.bundle)
        }
    }

    fun logSharePopupViewed() {
        firebaseAnalytics?.logEvent("leg_sharepopup_viewed", ParametersBuilder().bundle)
    }

    fun logFeedbackClicked() {
        firebaseAnalytics?.logEvent("leg_feedback_clicked", ParametersBuilder().bundle)
    }

    /**
     * Sends screen_view labelled "result", then leg_test_result_viewed; the percentage uses the
     * same truncating calculation as the practice result.
     */
    fun logTestResultViewed(activity: Activity, packGuid: String, score: Int, unanswered: Int, total: Int, timeToSubmit: Int) {
        val packName = buildPackCode(packGuid)
        val scorePercentage = (score.toFloat() / total * 100).toLong()
        logScreenView(activity, "result")
        firebaseAnalytics?.let { analytics ->
            val params = ParametersBuilder().apply {
                // Joins code, score and total, so code "adxy" with 18 of 20 gives "adxy_18_20".
                param("test_pack_score", "${packName}_${score}_${total}")
                param("test_pack_name", packName)
                param("score", score.toLong())
                param("not_answer", unanswered.toLong())
                param("score_percentage", scorePercentage)
                // Integer division by 60 drops the remainder before the Long conversion, so 125
                // becomes 2 and 59 becomes 0.
                param("time_taken", (timeToSubmit / 60).toLong())
            }
            analytics.logEvent("leg_test_result_viewed", params.bundle)
        }
    }

    fun logTestResultReviewClicked(packGuid: String) {
        val packName = buildPackCode(packGuid)
        firebaseAnalytics?.let { analytics ->
            val params = ParametersBuilder().apply {
                param("test_pack_name", packName)
            }
            analytics.logEvent("leg_testresult_review_clicked", params.bundle)
        }
    }

    fun logTestResultContinueClicked(packGuid: String) {
        // The guid goes through buildPackCode like the packGuid arguments elsewhere, so
        // test_pack_name here is a short code.
        val packCode = buildPackCode(packGuid)
        firebaseAnalytics?.let { analytics ->
            val params = ParametersBuilder().apply {
                param("test_pack_name", packCode)
            }
            analytics.logEvent("leg_testresult_continue_clicked", params.bundle)
        }
    }

    fun logTestPackViewed(activity: Activity) {
        logScreenView(activity, "test_pack")
        firebaseAnalytics?.logEvent("leg_testpack_viewed", ParametersBuilder().bundle)
    }





    /**
     * Parameter key practice_next with value "after_<count>_questions", so 5 gives
     * "after_5_questions"; the dismissed and clicked variants below use the same format.
     */
    fun logPracticeNextInterstitialAdLoaded(adUnit: String, count: Int) {
        firebaseAnalytics?.let { analytics ->
            val params = ParametersBuilder().apply {
                param("practice_next", "after_${count}_questions")
            }
            analytics.logEvent("leg_interstitial_ads_loaded", params.bundle)
        }
    }

    fun logPracticeExitInterstitialAdClicked(adUnit: String, count: Int) {
        firebaseAnalytics?.let { analytics ->
            val params = ParametersBuilder().apply {
                // The exit placements use an "over_" prefix instead of "after_", so 12 gives
                // "over_12_questions".
                param("practice_exit", "over_${count}_questions")
            }
            analytics.logEvent("leg_interstitial_ads_clicked", params.bundle)
        }

    }

    fun logPracticeExitInterstitialAdLoaded(adUnit: String, count: Int) {
        firebaseAnalytics?.let { analytics ->
            val params = ParametersBuilder().apply {
                param("practice_exit", "over_${count}_questions")
            }
            analytics.logEvent("leg_interstitial_ads_loaded", params.bundle)
        }

    }

    fun logPracticeExitInterstitialAdDismissed(adUnit: String, count: Int) {
        firebaseAnalytics?.let { analytics ->
            val params = ParametersBuilder().apply {
                param("practice_exit", "over_${count}_questions")
            }
            analytics.logEvent("leg_interstitial_ads_dismissed", params.bundle)
        }
    }

    /**
     * The key is test_exit; logTestExitAdLoaded and logTestExitAdDismissed send the same key and
     * value format despite their shorter names.
     */
    fun logTestExitInterstitialAdClicked(adUnit: String, count: Int) {
        firebaseAnalytics?.let { analytics ->
            val params = ParametersBuilder().apply {
                param("test_exit", "over_${count}_questions")
            }
            analytics.logEvent("leg_interstitial_ads_clicked", params.bundle)
        }
    }

    fun logTestExitAdLoaded(adUnit: String, count: Int) {
        firebaseAnalytics?.let { analytics ->
            val params = ParametersBuilder().apply {
                param("test_exit", "over_${count}_questions")
            }
            analytics.logEvent("leg_interstitial_ads_loaded", params.bundle)
        }
    }

    fun logTestExitAdDismissed(adUnit: String, count: Int) {
        firebaseAnalytics?.let { analytics ->
            val params = ParametersBuilder().apply {
                param("test_exit", "over_${count}_questions")
            }
            analytics.logEvent("leg_interstitial_ads_dismissed", params.bundle)
        }
    }

    fun logPracticeNextInterstitialAdDismissed(adUnit: String, count: Int) {
        firebaseAnalytics?.let { analytics ->
            val params = ParametersBuilder().apply {
                param("practice_next", "after_${count}_questions")
            }
            analytics.logEvent("leg_interstitial_ads_dismissed", params.bundle)
        }
    }

    fun logPracticeNextInterstitialAdClicked(adUnit: String, count: Int) {

        firebaseAnalytics?.let { analytics ->
            val params = ParametersBuilder().apply {
                param("practice_next", "after_${count}_questions")
            }
            analytics.logEvent("leg_interstitial_ads_clicked", params.bundle)
        }
    }

    /**
     * Sends screen_view labelled "practice", then leg_practicepage_viewed with the "<pack
     * code>_<topic>" title.
     */
    fun logPracticePageViewed(activity: Activity, packGuid: String, topicName: String) {
        val packName = buildPackCode(packGuid)

        logScreenView(activity, "practice")
        firebaseAnalytics?.let { analytics ->
            val params = ParametersBuilder().apply {
                param("practice_title", "${packName}_${topicName}")
            }
            analytics.logEvent("leg_practicepage_viewed", params.bundle)
        }

    }

    /**
     * Sends screen_view labelled "test", then leg_testpage_viewed with the shortened pack code.
     */
    fun logTestPageViewed(activity: Activity, packGuid: String) {
        val packName = buildPackCode(packGuid)

        logScreenView(activity, "test")
        firebaseAnalytics?.let { analytics ->
            val params = ParametersBuilder().apply {
                param("test_pack_name", packName)
            }
            analytics.logEvent("leg_testpage_viewed", params.bundle)
        }
    }

    fun noOp() {}

    fun ignorePackTopicQuestion(packTopicQuestion: String) {

    }

    fun ignorePackTopicQuestionType(packTopicQuestion: String, questionType: String) {

    }

    fun ignorePackTopicQuestionEvent(packTopicQuestion: String) {

    }

    // Short pack code: first and fourth characters (lower-cased) followed by the part after the last '0'.
    fun buildPackCode(packCode: String): String {
        // Removes only a single leading '0' along with anything before it, so "00Ab…" becomes
        // "0Ab…" and the second zero stays.
        val trimmedLeft = if (packCode.startsWith("0")) packCode.substringAfter('0') else packCode
        // When trimmedLeft has no '0', substringAfterLast returns the whole string, so "Abcd"
        // keeps "Abcd" as the suffix.
        val trimmedBoth = trimmedLeft.substringAfterLast('0')

        // Worked trace: "0AbcDef0xy" becomes trimmedLeft "AbcDef0xy" and trimmedBoth "xy";
        // characters 0 and 3 are 'A' and 'D', lowered to "ad", giving "adxy".
        return if (trimmedLeft.length >= 4) {
            val codeToUse = listOf(trimmedLeft[0], trimmedLeft[3]).joinToString("")
            // Only the two picked characters are lower-cased, following the device's default
            // locale; the suffix keeps its case.
            codeToUse.lowercase(Locale.getDefault()) + trimmedBoth
        } else {
            // Short input keeps the original string, leading zero included, and appends the
            // suffix: "0ab" gives "0ab" + "ab" = "0abab", and an empty string gives "".
            packCode + trimmedBoth
        }
    }

    companion object {
        /**
         * Starts null and is filled by the first getInstance call.
         */
        private var instance: app.analytics.AnalyticsTracker? = null

        fun getInstance(): app.analytics.AnalyticsTracker {
            // Creates and caches a tracker on first use and returns that same object on later
            // calls; the cached tracker still sends nothing until initialize has been called on
            // it.
            return instance ?: app.analytics.AnalyticsTracker().also { instance = it }
        }
    }
}
