/*
 * Typed get and set wrappers over PrefsHelper, each tied to one fixed key string, for ad unit ids,
 * ad frequency values, launch and question counters, sound, the question-set mode and the locale
 * index. A getter and setter work as a pair only when their key strings match exactly. Getters
 * supply defaults when a key is unset: empty strings for ad units, 0 for the native-express
 * intervals, and 3 or 5 for interstitial counts. Frequency values are written as longs and
 * narrowed to int on read.
 */
package app.core;

import android.content.Context;

import java.util.Locale;

import leg.bc.learnenglishgrammar.activity.SettingActivity;

public class SettingsPrefs {

    /**
     * Stored as a long and read back by getInterstitialPracticeNext as an int.
     */
    public static void setInterstitialPracticeNext(Context context, long value) {
        PrefsHelper.putLong(context, "KEY_INTERSTITIAL_PRACTICE_NEXT", value);
    }

    public static void setInterstitialNextQuestionAdUnit(Context context, String value) {
        PrefsHelper.putString(context, "KEY_INTERSTITAIL_NEXT_QUESTION_AD_UNIT", value);
    }

    public static void setInterstitialTestExitOverXQuestion(Context context, long value) {
        PrefsHelper.putLong(context, "KEY_INTERSTITIAL_TEST_EXIT_OVER_X_QUESTION", value);
    }

    public static void setInterstitialTestExitAdUnit(Context context, String value) {
        PrefsHelper.putString(context, "KEY_INTERSTITAIL_TEST_EXIT_AD_UNIT", value);
    }

    /**
     * Read back by getNumLaunch, which defaults to 0.
     */
    public static void setNumLaunch(Context context, int value) {
        PrefsHelper.putInt(context, "key_num_launch", value);
    }

    public static void setNumQuestionPlay(Context context, int value) {
        PrefsHelper.putInt(context, "key_num_question_play", value);
    }

    public static void setPlaySound(Context context, boolean value) {
        PrefsHelper.putBoolean(context, "TAG_PLAY_SOUND", value);
    }

    public static void setRememberSetting(Context context, boolean value) {
        PrefsHelper.putBoolean(context, "TAG_REMEMBER_SETTING", value);
    }

    /**
     * Keeps the two flags opposite: true stores whole true and incorrect-answer false, and false
     * stores the reverse.
     */
    public static void setSettingWhole(Context context, boolean value) {
        if (value) {
            PrefsHelper.putBoolean(context, "TAG_SETTING_WHOLE", value);
            PrefsHelper.putBoolean(context, "TAG_SETTING_INCORRECT_ANSWER", false);
        } else {
            PrefsHelper.putBoolean(context, "TAG_SETTING_WHOLE", false);
            PrefsHelper.putBoolean(context, "TAG_SETTING_INCORRECT_ANSWER", true);
        }
    }

    /**
     * Takes the activity but writes through its application context.
     */
    public static void setLocaleIndex(SettingActivity context, int value) {
        PrefsHelper.putInt(context.getApplicationContext(), "TAG_SETTING_INDEX_LOCALE", value);
    }


    public static String getBannerQuestionPackAdUnit(Context context) {
        return PrefsHelper.getString(context, "KEY_BANNER_QUESTION_PACK_AD_UNIT", "");
    }

    public static int getNativeExpressQuestionEveryXRow(Context context) {
        // The (int) cast drops the upper bits of the stored long, so values beyond int range wrap.
        return (int) PrefsHelper.getLong(context, "KEY_NATIVE_EXPRESS_QUESTION_AT_EVERY_X_ROW", 0L);
    }


    public static String getBannerQuestionTopicAdUnit(Context context) {
        return PrefsHelper.getString(context, "KEY_BANNER_QUESTION_TOPIC_AD_UNIT", "");
    }

    public static int getNativeExpressTopicListEvery(Context context) {
        return (int) PrefsHelper.getLong(context, "KEY_NATIVE_EXPRESS_TOPIC_LIST_EVERY", 0L);
    }


    /**
     * Defaults to 3 when nothing was stored.
     */
    public static int getInterstitialLaunchAfterFirst(Context context) {
        return (int) PrefsHelper.getLong(context, "KEY_INTERSTITIAL_LAUNCH_AFTER_FIRST", 3L);
    }

    public static String getInterstitialAfterFirstAdUnit(Context context) {
        return PrefsHelper.getString(context, "KEY_INTERSTITAIL_AFTER_FIRST_AD_UNIT", "");
    }


    public static int getInterstitialPracticeExitOverXQuestion(Context context) {
        // Defaults to 5 when nothing was stored.
        return (int) PrefsHelper.getLong(context, "KEY_INTERSTITIAL_PRACTICE_EXIT_OVER_X_QUESTION", 5L);
    }

    public static String getInterstitialExitOverAdUnit(Context context) {
        return PrefsHelper.getString(context, "KEY_INTERSTITAIL_EXIT_OVER_AD_UNIT", "");
    }

    public static int getInterstitialPracticeNext(Context context) {
        return (int) PrefsHelper.getLong(context, "KEY_INTERSTITIAL_PRACTICE_NEXT", 3L);
    }

    public static String getInterstitialNextQuestionAdUnit(Context context) {
        return PrefsHelper.getString(context, "KEY_INTERSTITAIL_NEXT_QUESTION_AD_UNIT", "");
    }

    public static int getInterstitialTestExitOverXQuestion(Context context) {
        return (int) PrefsHelper.getLong(context, "KEY_INTERSTITIAL_TEST_EXIT_OVER_X_QUESTION", 5L);
    }

    public static String getInterstitialTestExitAdUnit(Context context) {
        return PrefsHelper.getString(context, "KEY_INTERSTITAIL_TEST_EXIT_AD_UNIT", "");
    }

    public static int getNumLaunch(Context context) {
        return PrefsHelper.getInt(context, "key_num_launch", 0);
    }

    public static int getNumQuestionPlay(Context context) {
        return PrefsHelper.getInt(context, "key_num_question_play", 0);
    }

    public static boolean isPlaySound(Context context) {
        // Sound is on until turned off.
        return PrefsHelper.getBoolean(context, "TAG_PLAY_SOUND", true);
    }

    public static boolean isRememberSetting(Context context) {
        return PrefsHelper.getBoolean(context, "TAG_REMEMBER_SETTING", false);
    }

    public static int getLocaleIndex(Context context) {
        // -1 marks an unset key.
        int index = PrefsHelper.getInt(context, "TAG_SETTING_INDEX_LOCALE", -1);
        if (index == -1) {
            // Nothing stored yet: pick a default from the device language
            String current = Locale.getDefault().getLanguage();
            // The device's default language picks the index: "ja" gives 5, "es" gives 6, anything
            // else 3. This default is returned but not stored.
            if ("ja".equalsIgnoreCase(current)) {
                return 5;
            } else if ("es".equalsIgnoreCase(current))
                return 6;
            return 3;
        }
        // Reads the key a second time; the fallback 3 applies only if the key is gone by then.
        return PrefsHelper.getInt(context, "TAG_SETTING_INDEX_LOCALE", 3);
    }


    public static boolean isSettingWhole(Context context) {
        // Only the whole flag is read here; setSettingWhole keeps the incorrect-answer flag its
        // opposite.
        return PrefsHelper.getBoolean(context, "TAG_SETTING_WHOLE", false);
    }

    /**
     * Written as a long; getNativeExpressQuestionEveryXRow reads it back as an int.
     */
    public static void setNativeExpressQuestionEveryXRow(Context context, long value) {
        PrefsHelper.putLong(context, "KEY_NATIVE_EXPRESS_QUESTION_AT_EVERY_X_ROW", value);
    }

    public static void setBannerQuestionPackAdUnit(Context context, String value) {
        PrefsHelper.putString(context, "KEY_BANNER_QUESTION_PACK_AD_UNIT", value);
    }

    public static void setNativeExpressTopicListEvery(Context context, long value) {
        PrefsHelper.putLong(context, "KEY_NATIVE_EXPRESS_TOPIC_LIST_EVERY", value);
    }

    public static void setBannerQuestionTopicAdUnit(Context context, String value) {
        PrefsHelper.putString(context, "KEY_BANNER_QUESTION_TOPIC_AD_UNIT", value);
    }

    /**
     * getInterstitialLaunchAfterFirst reads this key with a default of 3.
     */
    public static void setInterstitialLaunchAfterFirst(Context context, long value) {
        PrefsHelper.putLong(context, "KEY_INTERSTITIAL_LAUNCH_AFTER_FIRST", value);
    }

    public static void setInterstitialAfterFirstAdUnit(Context context, String value) {
        PrefsHelper.putString(context, "KEY_INTERSTITAIL_AFTER_FIRST_AD_UNIT", value);
    }

    public static void setInterstitialPracticeExitOverXQuestion(Context context, long value) {
        PrefsHelper.putLong(context, "KEY_INTERSTITIAL_PRACTICE_EXIT_OVER_X_QUESTION", value);
    }

    public static void setInterstitialExitOverAdUnit(Context context, String value) {
        PrefsHelper.putString(context, "KEY_INTERSTITAIL_EXIT_OVER_AD_UNIT", value);
    }

}
