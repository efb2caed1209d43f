/*
 * Checks the settings screen. openSettings opens FirstActivity, taps its settings icon, checks the
 * start-for-result request code 10 and builds SettingActivity from that intent; start rebuilds it
 * later to show what SettingsPrefs stored. The tests cover the sound and remember switches, the
 * reset choice, the language dialog (cancel keeps the stored index, OK stores it and restarts the
 * screen), how a new language reaches home, help, about and a fresh app start, and the feedback
 * mail intent. keepLocale and restoreLocale save and restore the default locale and clear
 * LocaleHelper.locale, so a language change doesn't carry into other tests.
 */
package leg.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

import app.core.LocaleHelper;
import app.core.SettingsPrefs;
import bc.leg.us.R;
import leg.bc.learnenglishgrammar.activity.AboutUsActivity;
import leg.bc.learnenglishgrammar.activity.HelpActivity;
import leg.bc.learnenglishgrammar.activity.SettingActivity;
import leg.bc.learnenglishgrammar.activity.firstpage.FirstActivity;

public class SettingsTest extends AppTest {
    /**
     * The home activity opened by openSettings; the language test hands it the settings result.
     */
    private FirstActivity home;
    /**
     * The intent home started settings with, reused each time settings is rebuilt.
     */
    private Intent settingsIntent;

    private Locale deviceLocale;

    @Before
    public void keepLocale() {
        deviceLocale = Locale.getDefault();
    }

    @After
    public void restoreLocale() {
        // Clears the locale LocaleHelper keeps and restores the default locale taken before the
        // test; the language test also calls this midway to stand for a new app start.
        LocaleHelper.locale = null;
        Locale.setDefault(deviceLocale);
    }

    @Test
    public void soundAndRememberSwitchesAreStoredAndShown() {
        SettingActivity settings = openSettings();
        // Defaults: sound on, remember off.
        assertIcon(settings, R.id.setting_resetSound_imageView, R.drawable.setting_checked);
        assertIcon(settings, R.id.setting_resetRemember_imageView, R.drawable.setting_unchecked);

        // Each tap flips its switch, stores it at once and swaps its icon.
        settings.findViewById(R.id.setting_sound_relative).performClick();
        settings.findViewById(R.id.setting_settingRemember_relative).performClick();
        assertFalse(SettingsPrefs.isPlaySound(app));
        assertTrue(SettingsPrefs.isRememberSetting(app));
        assertIcon(settings, R.id.setting_resetSound_imageView, R.drawable.setting_unchecked);
        assertIcon(settings, R.id.setting_resetRemember_imageView, R.drawable.setting_checked);

        // A new SettingActivity shows the stored values.
        SettingActivity again = start(SettingActivity.class, settingsIntent);
        assertIcon(again, R.id.setting_resetSound_imageView, R.drawable.setting_unchecked);
        assertIcon(again, R.id.setting_resetRemember_imageView, R.drawable.setting_checked);
        again.findViewById(R.id.setting_sound_relative).performClick();
        assertTrue(SettingsPrefs.isPlaySound(app));
        assertIcon(again, R.id.setting_resetSound_imageView, R.drawable.setting_checked);
    }

    @Test
    public void resetChoiceIsStoredAndShown() {
        SettingActivity settings = openSettings();
        // Incorrect answers is the default reset choice, and the two ticks always show opposite
        // states.
        assertResetShown(settings, false);

        settings.findViewById(R.id.setting_resetWhole_relative).performClick();
        assertTrue(SettingsPrefs.isSettingWhole(app));
        assertResetShown(settings, true);
        SettingActivity again = start(SettingActivity.class, settingsIntent);
        assertResetShown(again, true);

        again.findViewById(R.id.setting_resetIncorrectAnswers_relative).performClick();
        assertFalse(SettingsPrefs.isSettingWhole(app));
        assertResetShown(again, false);
    }

    @Test
    public void chosenLanguageIsAppliedKeptAndFollowedByHomeAndHelp() {
        SettingActivity settings = openSettings();
        assertEquals("English", text(settings, R.id.setting_currentLang_textView));

        ListView list = openLanguages(settings);
        // Index 3 is ticked at first, matching "English"; tapping 5 moves the tick only inside the
        // dialog.
        assertEquals(View.VISIBLE, checkMark(list, 3));
        shadowOf(list).performItemClick(5);
        assertEquals(View.VISIBLE, checkMark(list, 5));
        assertEquals(View.INVISIBLE, checkMark(list, 3));
        // Cancel leaves the stored index at 3 and starts nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancel).performClick();
        assertEquals(3, SettingsPrefs.getLocaleIndex(app));
        assertNull(shadowOf(settings).getNextStartedActivity());
        // the cancelled choice is dropped: Help and the dialog follow the stored language
        settings.findViewById(R.id.setting_help_relative).performClick();
        assertEquals("English", shadowOf(settings).getNextStartedActivity().getStringExtra("lang"));

        list = openLanguages(settings);
        assertEquals(View.VISIBLE, checkMark(list, 3));
        shadowOf(list).performItemClick(5);
        // OK stores index 5, finishes settings and starts SettingActivity again.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        assertEquals(5, SettingsPrefs.getLocaleIndex(app));
        assertTrue(settings.isFinishing());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), restart.getComponent().getClassName());

        // The restarted screen uses "ja" resources and shows "Japanese"; its Help passes
        // "Japanese" as the "lang" extra.
        SettingActivity restarted = start(SettingActivity.class, restart);
        assertEquals("ja", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Japanese", text(restarted, R.id.setting_currentLang_textView));
        restarted.findViewById(R.id.setting_help_relative).performClick();
        Intent help = shadowOf(restarted).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("Japanese", help.getStringExtra("lang"));

        // receiveResult cannot tell the restart intent from the first one, so the result is handed over as the system does
        home.onActivityResult(10, Activity.RESULT_CANCELED, null);
        // Home answers request code 10 by starting itself again with "isFromSetting"; the new home
        // uses Japanese, checked through the label beside the practice image.
        Intent homeAgain = shadowOf(home).getNextStartedActivity();
        assertTrue(homeAgain.getBooleanExtra("isFromSetting", false));
        FirstActivity newHome = start(FirstActivity.class, homeAgain);
        assertEquals("ja", newHome.getResources().getConfiguration().getLocales().get(0).getLanguage());
        ViewGroup practice = (ViewGroup) newHome.findViewById(R.id.firstPage_bgPractice_imageView).getParent();
        assertEquals("練習", ((TextView) practice.getChildAt(1)).getText().toString());
        // The About screen's download-more text ends with the current language name in
        // parentheses.
        newHome.findViewById(R.id.icon_about).performClick();
        AboutUsActivity about = start(AboutUsActivity.class, shadowOf(newHome).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        assertTrue(text(about, R.id.aboutUs_downloadMore_textView).endsWith("(Japanese)"));

        // Clearing the locale and calling app.onCreate stands for a new app start: the stored
        // index alone brings the default locale and the app's resources back to "ja".
        restoreLocale();
        app.onCreate();
        assertEquals("ja", Locale.getDefault().getLanguage());
        assertEquals("ja", app.getResources().getConfiguration().locale.getLanguage());
        SettingActivity afterRestart = start(SettingActivity.class, settingsIntent);
        assertEquals("ja", afterRestart.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Japanese", text(afterRestart, R.id.setting_currentLang_textView));
    }

    @Test
    public void feedbackMailCarriesTheFooter() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_feedback_relative).performClick();
        // With no app for mailto, the feedback tap starts nothing.
        assertNull(shadowOf(settings).getNextStartedActivity());

        // Registering a mail app for ACTION_SENDTO with "mailto:" lets the same tap start the mail
        // intent.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "mail.example";
        mailApp.activityInfo.name = "mail.example.Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        settings.findViewById(R.id.setting_feedback_relative).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("feedback@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body leaves blank lines for the user's text, then a footer of app version, device
        // model, Android release, system language and app language.
        assertEquals("My feedback:\n\n\n\n\n\n\nApp version: 3.11.1\nDevice: " + Build.MODEL
                        + "\nAndroid: " + Build.VERSION.RELEASE + "\nSystem language: "
                        + android.content.res.Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage()
                        + "\nApp language: en",
                mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    private SettingActivity openSettings() {
        installPacks();
        home = start(FirstActivity.class, new Intent(app, FirstActivity.class));
        home.findViewById(R.id.firstPage_bgSettings_imageView).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(10, started.requestCode);
        settingsIntent = started.intent;
        // Clears the starts recorded so far, so later getNextStartedActivity calls see only starts
        // made from settings onward.
        shadowOf(app).clearNextStartedActivities();
        return start(SettingActivity.class, settingsIntent);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs posted main-thread work so the activity's views are filled before it is used.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static ListView openLanguages(SettingActivity settings) {
        settings.findViewById(R.id.setting_aboutSetting_relative).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.lang_lv);
    }

    private static int checkMark(ListView list, int position) {
        // Builds the row for this position fresh from the adapter and returns its tick's
        // visibility.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.lang_check_mark).getVisibility();
    }

    private static void assertResetShown(Activity settings, boolean whole) {
        assertEquals(whole ? View.VISIBLE : View.INVISIBLE, settings.findViewById(R.id.setting_resetWhole_imageView).getVisibility());
        assertEquals(whole ? View.INVISIBLE : View.VISIBLE, settings.findViewById(R.id.setting_resetIncorrectAnswers_imageView).getVisibility());
    }

    private static void assertIcon(Activity activity, int viewId, int drawableId) {
        ImageView image = activity.findViewById(viewId);
        // Compares the resource id the shown drawable was created from.
        assertEquals(drawableId, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    private static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }
}
