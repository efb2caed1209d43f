/*
 * Robolectric tests that drive the app from its launcher entry through the splash screens to the
 * home screen, then check home's buttons, the share and force-update dialogs, deep-link routing
 * through the scheme screen, push notifications and the saved locale. Each test builds its
 * activities by hand and reads what they started from the application shadow's queue of started
 * intents. `next` and `opened` consume that queue, so an intent left unread shifts every later
 * assertion in the same test. `home` installs the packs once per test instance and idles the main
 * looper, so work posted during setup has run before the test inspects the screen.
 */
package leg.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.core.PrefsHelper;
import app.core.SettingsPrefs;
import app.res.ViewIds;
import bc.leg.us.R;
import leg.bc.firebase.MyFirebaseMessagingService;
import leg.bc.learnenglishgrammar.activity.PreSplashActivity;
import leg.bc.learnenglishgrammar.activity.RootedActivity;
import leg.bc.learnenglishgrammar.activity.SplashScreen2Activity;
import leg.bc.learnenglishgrammar.activity.SplashScreenActivity;
import leg.bc.learnenglishgrammar.activity.firstpage.FirstActivity;
import leg.bc.learnenglishgrammar.activity.scheme.SchemeActivity;
import leg.bc.models.Pack;

/** Start chain, home screen, deep links and push notifications. */
public class StartHomeTest extends AppTest {

    @Test
    public void launcherRunsChainToHomeForwardingExtras() throws Exception {
        // Marks the rooted notice as accepted so the pre-splash screen goes straight on to the
        // splash screen, even on a build that looks rooted.
        PrefsHelper.putBoolean(app, "is_accepted_root", true);
        // The deep link rides as an extra on the launcher intent; the chain must carry it through
        // both splash screens to home.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("deeplink", "legrammar://about");
        Robolectric.buildActivity(PreSplashActivity.class, launch).setup();
        // `next` asserts which activity was started and `open` builds it from that same intent, so
        // each screen runs with the extras its predecessor set.
        Activity splash = open(next(SplashScreenActivity.class));
        assertEquals(1, SettingsPrefs.getNumLaunch(app));
        // The splash screen stores six ad settings, each a count followed by an ad unit id; they
        // are joined into one string so all of them are checked with a single assertion.
        assertEquals("3 ca-app-pub-3940256099942544/1033173712 3 ca-app-pub-3940256099942544/1033173712"
                        + " 5 ca-app-pub-3940256099942544/1033173712 4 ca-app-pub-3940256099942544/2247696110"
                        + " 4 ca-app-pub-3940256099942544/2247696110 5 ca-app-pub-3940256099942544/1033173712",
                SettingsPrefs.getInterstitialLaunchAfterFirst(splash) + " " + SettingsPrefs.getInterstitialAfterFirstAdUnit(splash)
                        + " " + SettingsPrefs.getInterstitialPracticeNext(splash) + " " + SettingsPrefs.getInterstitialNextQuestionAdUnit(splash)
                        + " " + SettingsPrefs.getInterstitialPracticeExitOverXQuestion(splash) + " " + SettingsPrefs.getInterstitialExitOverAdUnit(splash)
                        + " " + SettingsPrefs.getNativeExpressTopicListEvery(splash) + " " + SettingsPrefs.getBannerQuestionTopicAdUnit(splash)
                        + " " + SettingsPrefs.getNativeExpressQuestionEveryXRow(splash) + " " + SettingsPrefs.getBannerQuestionPackAdUnit(splash)
                        + " " + SettingsPrefs.getInterstitialTestExitOverXQuestion(splash) + " " + SettingsPrefs.getInterstitialTestExitAdUnit(splash));
        open(next(SplashScreen2Activity.class));
        // The second splash starts home only after a delay, so the looper is advanced one second
        // before the next started intent is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent home = next(FirstActivity.class);
        assertEquals("legrammar://about", home.getStringExtra("deeplink"));
        open(home);
        // First start: the install screen and service, then the deep link over home.
        assertEquals("InsertProgressActivity SchemeActivity deeplink=legrammar://about", opened());
        // Opening home on a first start also queues the database insert service, which is read
        // from the started-services queue rather than the activity queue.
        assertEquals(InsertDatabaseService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void rootedNoticeOkStoresAcceptanceAndGoesOn() {
        // With build tags set to test-keys, the pre-splash check starts the rooted notice instead
        // of the splash screen.
        ShadowBuild.setTags("test-keys");
        Robolectric.buildActivity(PreSplashActivity.class).setup();
        Activity notice = Robolectric.buildActivity(RootedActivity.class, next(RootedActivity.class)).setup().get();
        notice.findViewById(ViewIds.rooted_ok_button).performClick();
        assertTrue(notice.isFinishing());
        next(SplashScreenActivity.class);
        assertTrue(PrefsHelper.getBoolean(app, "is_accepted_root", false));
        // The tags still say test-keys, but the stored acceptance sends this second run straight
        // to the splash screen.
        Robolectric.buildActivity(PreSplashActivity.class).setup();
        next(SplashScreenActivity.class);
    }

    @Test
    public void splashCountsLaunchesUpToThresholdPlusOne() {
        StringBuilder counts = new StringBuilder();
        // Five launches give counts 1, 2, 3, 4, 4: the counter stops growing once it reaches 4.
        for (int i = 0; i < 5; i++) {
            Robolectric.buildActivity(SplashScreenActivity.class).setup();
            counts.append(SettingsPrefs.getNumLaunch(app));
        }
        assertEquals("12344", counts.toString());
    }

    @Test
    public void launchAdShowsOnlyOnceLaunchesPassThreshold() {
        // At a launch count of 3 the second splash starts nothing until the looper is advanced,
        // and no ad is dismissed on the way to home.
        SettingsPrefs.setNumLaunch(app, 3);
        Robolectric.buildActivity(SplashScreen2Activity.class).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        next(FirstActivity.class);
        assertFalse(logged("leg_interstitial_ads_dismissed"));

        // At a launch count of 4, home is started without advancing the looper, and the log holds
        // both the loaded and the dismissed event of the launch interstitial.
        SettingsPrefs.setNumLaunch(app, 4);
        Robolectric.buildActivity(SplashScreen2Activity.class).setup();
        next(FirstActivity.class);
        assertTrue(logged("leg_interstitial_ads_loaded") && logged("leg_interstitial_ads_dismissed"));
    }

    @Test
    public void homeButtonsOpenTheirScreensAndSettingsReturnRelaunchesHome() {
        FirstActivity home = home(new Intent());
        home.findViewById(R.id.firstPage_bgPractice_imageView).performClick();
        assertEquals("Practice", next(leg.bc.learnenglishgrammar.activity.pack.PackActivity.class).getStringExtra("type"));
        home.findViewById(R.id.firstPage_bgTest_imageView).performClick();
        assertEquals("Test", next(leg.bc.learnenglishgrammar.activity.testmode.TestTopicActivity.class).getStringExtra("type"));
        home.findViewById(R.id.icon_about).performClick();
        next(leg.bc.learnenglishgrammar.activity.AboutUsActivity.class);
        home.findViewById(R.id.firstPage_bgSettings_imageView).performClick();
        // Settings is opened for a result with request code 10, which lets home react when the
        // settings screen returns.
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(leg.bc.learnenglishgrammar.activity.SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(10, settings.requestCode);
        // Even a cancelled result relaunches home with the isFromSetting extra and
        // FLAG_ACTIVITY_CLEAR_TOP, so the old home instance is cleared from the stack.
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        Intent again = next(FirstActivity.class);
        assertTrue(again.getBooleanExtra("isFromSetting", false));
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void shareDialogButtons() throws Exception {
        FirstActivity home = home(new Intent());
        // Before any matching app is registered, the button only shows a not-installed toast and
        // starts nothing.
        share(home, R.id.shareDialog_twitter_button);
        assertEquals(home.getString(R.string.twitter_not_install), ShadowToast.getTextOfLatestToast());

        // Registers activities with send and sendto filters so the package manager can resolve the
        // share intents the dialog builds.
        installApp(new ComponentName("com.twitter.android", "com.twitter.android.Composer"), Intent.ACTION_SEND, null, "text/plain");
        installApp(new ComponentName("org.mail", "org.mail.Compose"), Intent.ACTION_SENDTO, "mailto", null);
        share(home, R.id.shareDialog_twitter_button);
        Intent tweet = shadowOf(app).getNextStartedActivity();
        assertEquals("com.twitter.android", tweet.getComponent().getPackageName());
        // The email intent is checked against this same text, so both buttons are known to share
        // one message.
        assertEquals("Learn English grammar with this app: https://app.example/share", tweet.getStringExtra(Intent.EXTRA_TEXT));
        share(home, R.id.shareDialog_email_button);
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(home.getString(R.string.subject_email), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(tweet.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT));
        share(home, R.id.shareDialog_facebook_button);
        assertEquals(com.facebook.FacebookActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Cancel closes the dialog without starting anything; `share` asserts the dismissal and
        // the empty queue confirms no activity was started.
        share(home, R.id.shareDialog_cancel_button);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void forceUpdateDialogAboveBuild1130() {
        // The remote config instance is shared by every test, so the finally block puts the value
        // back to 1130.
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        try {
            // At 1130 no dialog appears, while 1131 shows one, so the update check triggers only
            // above 1130.
            config.setValue("forceUpdate_build_version", "1130");
            home(new Intent());
            assertNull(ShadowDialog.getLatestDialog());
            config.setValue("forceUpdate_build_version", "1131");
            FirstActivity home = home(new Intent());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The dialog cannot be cancelled, so the only way past it is the positive button.
            assertTrue(dialog.isShowing() && !shadowOf(dialog).isCancelable());
            assertEquals(home.getString(R.string.force_update_msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The click handler's work is posted, so the looper is idled before checking that home
            // finishes and the store link opens.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(home.isFinishing());
            Intent store = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(home.getString(R.string.rate_app_url), store.getDataString());
        } finally {
            config.setValue("forceUpdate_build_version", "1130");
        }
    }

    @Test
    public void homeExtrasShowShareAskLocationAndOpenDeeplink() {
        // Both extras act at once: the share dialog is shown and the deep link is passed on to the
        // scheme screen.
        home(new Intent().putExtra("isShowPopupShare", true).putExtra("deeplink", "legrammar://test"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("legrammar://test", next(SchemeActivity.class).getStringExtra("deeplink"));

        FirstActivity home = home(new Intent().putExtra("isRequestPermission", true));
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // A denied location permission sends the user to this app's own details page in system
        // settings.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void deepLinksOpenTheirTargetsOverHome() {
        String[][] links = {
                {"home", "FirstActivity"}, {"notificationPermission", "FirstActivity"},
                {"practice", "FirstActivity PackActivity"}, {"test", "FirstActivity TestTopicActivity"},
                {"about", "FirstActivity AboutUsActivity"}, {"setting", "FirstActivity SettingActivity"},
                {"rateApp", "FirstActivity SettingActivity"},
                {"practiceTopic?qpGUID=ECQP0002", "FirstActivity PackActivity extra_guid_scheme=ECQP0002"},
                {"locationPermission", "FirstActivity isRequestPermission=true"},
                {"shareApp", "FirstActivity isShowPopupShare=true"},
                {"web?link=https://example.org/page", "WebActivity EXTRA_URL=https://example.org/page"}};
        // The practiceTopic link is resolved by pack GUID, so the packs must be in the database
        // before the links run.
        installPacks();
        for (String[] link : links) {
            Robolectric.buildActivity(SchemeActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("legrammar://" + link[0]))).setup();
            // The link is the failure message, so a failing row names itself.
            assertEquals(link[0], link[1], opened());
            if (link[0].startsWith("practiceTopic")) {
                // `target` here is the PackActivity intent carrying the GUID; building that
                // activity must open the topic screen for the pack ECQP0002.
                Robolectric.buildActivity(leg.bc.learnenglishgrammar.activity.pack.PackActivity.class, target).setup();
                Pack pack = next(leg.bc.learnenglishgrammar.activity.topic.TopicActivity.class).getParcelableExtra("item");
                assertEquals("ECQP0002", pack.getGuid());
            }
        }
        // The web row comes last, so after the loop `target` still holds the WebActivity intent
        // with its URL.
        Activity web = Robolectric.buildActivity(leg.bc.learnenglishgrammar.activity.WebActivity.class, target).setup().get();
        assertEquals("https://example.org/page", shadowOf((WebView) web.findViewById(ViewIds.webview)).getLastLoadedUrl());
    }

    @Test
    public void pushMessageNotificationOpensSchemeWithItsDeeplink() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A data-only message with no notification part posts nothing.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("deeplink", "legrammar://practice"), null));
        assertEquals(0, shadowOf(manager).size());
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("deeplink", "legrammar://practice"),
                new RemoteMessage.Notification("New lesson", "Practice now", null)));
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("deeplink", "legrammar://test"),
                new RemoteMessage.Notification("New test", "Try it", null)));
        // Notification id 0 holds the newest message, the test one, and tapping it routes to home
        // and then the test topic list.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("New test", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Try it", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("FirstActivity TestTopicActivity", tap(notification));

        // A notification without a deep link still opens the scheme screen, which then starts
        // nothing.
        service.onMessageReceived(new RemoteMessage(Collections.<String, String>emptyMap(), new RemoteMessage.Notification("News", "", null)));
        assertEquals("", tap(shadowOf(manager).getNotification(0)));
    }

    @Test
    public void applicationAppliesSavedLocale() {
        Locale before = Locale.getDefault();
        try {
            // Saved locale index 5 must reach the resources as Japanese once the application's
            // onCreate runs again.
            PrefsHelper.putInt(app, "TAG_SETTING_INDEX_LOCALE", 5);
            app.onCreate();
            assertEquals("ja", home(new Intent()).getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            // The default locale is JVM-wide, so it is restored for the tests that follow.
            Locale.setDefault(before);
        }
    }

    /**
     * JUnit makes a new instance for each test, so the packs are installed at most once per test.
     */
    private boolean installed;

    private FirstActivity home(Intent intent) {
        if (!installed) {
            installPacks();
            installed = true;
        }
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class, intent).setup().get();
        // Idling lets anything home posted in onCreate or onResume run, such as dialogs and
        // started activities.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private void share(FirstActivity home, int button) {
        // Opens the share dialog from home's share icon, taps one of its buttons, and asserts the
        // dialog closed.
        home.findViewById(R.id.icon_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Taps the notification and returns what the scheme screen it opens starts. */
    private String tap(Notification notification) throws Exception {
        // Sending the content intent records a start of the scheme screen; that screen is then
        // built from the recorded intent so its routing runs.
        notification.contentIntent.send();
        // The scheme screen finishes itself once it has started its targets.
        assertTrue(Robolectric.buildActivity(SchemeActivity.class, next(SchemeActivity.class)).setup().get().isFinishing());
        return opened();
    }

    /**
     * Registers a fake activity and intent filter with the shadow package manager; scheme and type
     * are optional, so a null leaves that part out of the filter.
     */
    private void installApp(ComponentName component, String action, String scheme, String type) throws Exception {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) filter.addDataScheme(scheme);
        if (type != null) filter.addDataType(type);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private boolean logged(String event) {
        // Firebase Analytics events show up in the shadow log under this tag, one message for each
        // event.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // The trailing space keeps one event name from matching a longer name that starts with
            // it.
            if (item.msg.startsWith("event " + event + " ")) return true;
        }
        return false;
    }

    /**
     * Set by `opened`, so it only holds a useful intent right after that call.
     */
    private Intent target;

    /** The activities started since the last call, in start order, with their extras; keeps the last in target. */
    private String opened() {
        java.util.LinkedList<String> opened = new java.util.LinkedList<>();
        target = null;
        // The shadow hands intents back newest first, so addFirst restores start order, and only
        // the first intent drained, the last one started, is kept in target.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; target = target == null ? i : target) {
            // Removes everything up to the last dot, so
            // ".learnenglishgrammar.activity.pack.PackActivity" becomes "PackActivity".
            StringBuilder one = new StringBuilder(i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
            // An intent with no extras contributes just its class name.
            for (String key : i.getExtras() == null ? Collections.<String>emptySet() : i.getExtras().keySet()) {
                one.append(' ').append(key).append('=').append(i.getExtras().get(key));
            }
            opened.addFirst(one.toString());
        }
        return String.join(" ", opened);
    }

    private Intent next(Class<? extends Activity> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // When nothing was started, the comparison is against null, so the failure names the
        // expected class.
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws ClassNotFoundException {
        // The activity class is loaded from the intent's component name, so whatever the chain
        // started next is built with that exact intent.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }
}
