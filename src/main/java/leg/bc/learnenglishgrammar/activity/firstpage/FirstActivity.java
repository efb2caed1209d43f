/*
 * Home screen that turns taps on its icons, and on the share dialog's buttons, into calls on a
 * FirstPageActions presenter, which calls back through the ArrangeView methods here to open
 * screens, show or dismiss the share dialog, share by Facebook, Twitter or email, or force a store
 * update. onCreate starts AppsFlyer, reacts to intent extras by opening sharing or asking for
 * location permission, and passes a "deeplink" extra on to SchemeActivity. onStart prompts for a
 * rating and starts the presenter each time the screen becomes visible. Returning from settings
 * (request code 10) relaunches this screen; other results go to the Facebook CallbackManager.
 */
package leg.bc.learnenglishgrammar.activity.firstpage;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import bc.leg.us.R;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import app.arrange.actions.ArrangePresenter;
import app.arrange.actions.ArrangeView;
import app.arrange.actions.FirstPageActions;
import app.arrange.actions.ShareTargetsImpl;
import app.core.RateAppHelper;
import app.core.PrefsHelper;

import java.util.List;

import leg.bc.InsertDatabaseService;
import leg.bc.learnenglishgrammar.activity.AboutUsActivity;
import leg.bc.learnenglishgrammar.activity.BaseActivity;
import leg.bc.learnenglishgrammar.activity.InsertProgressActivity;
import leg.bc.learnenglishgrammar.activity.SettingActivity;
import leg.bc.learnenglishgrammar.activity.pack.PackActivity;
import leg.bc.learnenglishgrammar.activity.scheme.SchemeActivity;
import leg.bc.learnenglishgrammar.activity.testmode.TestTopicActivity;
import leg.bc.models.Pack;

public class FirstActivity extends BaseActivity implements ArrangeView, RateAppHelper.RateListener {

    /**
     * Null until showShareDialog first runs; each call replaces it with a new Dialog.
     */
    public Dialog shareAppDialog;
    /**
     * Set true when settings returns and sent along as "isFromSetting" in the relaunch intent.
     */
    public boolean fromSettings = false;

    /**
     * Built in onCreate; onStart calls start on it, so onCreate must have run first, which the
     * activity lifecycle ensures.
     */
    public FirstPageActions presenter;

    /**
     * Both are created in initShareComponents before any tap can reach shareOnFacebook or
     * onActivityResult.
     */
    public CallbackManager callbackManager;
    public ShareDialog facebookShareDialog;
    /**
     * Created only when the intent asks for a permission request.
     */
    public RxPermissions permissions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tracking starts with the dev key from resources before the layout is set.
        AppsFlyerLib.getInstance().start(this, getResources().getString(R.string.appsflyer_dev_key));

        setContentView(R.layout.first_page);

        initShareComponents();

        // All five home views share clickListener, which tells them apart by view id.
        findViewById(R.id.icon_share).setOnClickListener(clickListener);
        findViewById(R.id.icon_about).setOnClickListener(clickListener);
        findViewById(R.id.firstPage_bgSettings_imageView).setOnClickListener(clickListener);
        findViewById(R.id.firstPage_bgPractice_imageView).setOnClickListener(clickListener);
        findViewById(R.id.firstPage_bgTest_imageView).setOnClickListener(clickListener);

        // Status bar colouring uses window calls that exist only from API 21, so older devices
        // keep the theme's bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.mainColorPrimaryDark));
        }

        // The presenter is given this activity as its view and a ShareTargetsImpl built on it.
        presenter = new ArrangePresenter(this, new ShareTargetsImpl(this));

        // Without an intent the extras and the deeplink step are both skipped.
        if (getIntent() == null) return;

        // "isShowPopupShare" wins over "isRequestPermission"; only one of the two actions runs per
        // launch.
        if (getIntent().getBooleanExtra("isShowPopupShare", false)) {
            presenter.openShare();
        } else if (getIntent().getBooleanExtra("isRequestPermission", false)) {
            permissions = new RxPermissions(this);
            permissions.requestEach(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Permission>() {
                @Override
                public void accept(Permission permission) {
                    // Settings opens only when the permission is denied and the system will not
                    // show a rationale, the case where asking again shows no prompt.
                    if (!permission.granted && !permission.shouldShowRequestPermissionRationale) {
                        // Open the app details settings so the permission can be enabled there
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }
            });
        }
        // Runs after either branch, so a launch can both open sharing and forward a deeplink.
        handleDeeplink(getIntent());
    }

    /**
     * A null or empty "deeplink" does nothing; otherwise all of this intent's extras are copied,
     * so SchemeActivity sees the same deeplink, and this screen stays open beneath it.
     */
    public final void handleDeeplink(Intent intent) {
        String deeplink = intent.getStringExtra("deeplink");
        if (deeplink != null && !deeplink.isEmpty()) {
            Intent deeplinkIntent = new Intent(this, SchemeActivity.class);
            deeplinkIntent.putExtras(intent);
            startActivity(deeplinkIntent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on every return to the screen, so both the rate prompt and presenter.start repeat;
     * whether a prompt appears is decided inside RateAppHelper.
     */
    @Override
    public void onStart() {
        super.onStart();
        promptRate();
        presenter.start();
    }

    public final void promptRate() {
        RateAppHelper.RateAppBuilder rateBuilder = RateAppHelper.builder(getApplicationContext());
        rateBuilder.setListener(this);
        rateBuilder.buildAndPrompt();
    }

    /**
     * A missing stored version defaults to 5, so it counts as current; e.g. stored 4 with 9 packs
     * starts only the service, while stored 5 with 7 packs also opens the progress screen.
     */
    @Override
    public void checkInstalledPacks() {
        List<Pack> packList = Pack.findPacks(getApplicationContext());
        int currentPackVersion = 5;
        int oldPackVersion = PrefsHelper.getInt(this, "current_pack_version", currentPackVersion);

        if (oldPackVersion < currentPackVersion
                || (packList == null || packList.size() != 9)) {

            // The progress screen opens only when the pack count is off; a version bump alone
            // reloads in the background.
            if (packList == null || packList.size() != 9) {
                Intent insertDbIntent = new Intent(getApplicationContext(), InsertProgressActivity.class);
                startActivity(insertDbIntent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
            startService(new Intent(this, InsertDatabaseService.class));
        }
    }

    /**
     * One listener serves both the home icons and the share dialog buttons, which
     * showShareDialog wires to it.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Taps from both the home icons and the share dialog end here; any other id is
            // ignored.
            switch (v.getId()) {
                case R.id.firstPage_bgSettings_imageView:
                    presenter.openSettings();
                    break;
                case R.id.firstPage_bgTest_imageView:
                    presenter.openTest();
                    break;
                case R.id.firstPage_bgPractice_imageView:
                    presenter.openPractice();
                    break;
                case R.id.icon_about:
                    presenter.openAbout();
                    break;
                case R.id.icon_share:
                    presenter.openShare();
                    break;
                case R.id.shareDialog_cancel_button:
                    presenter.hideShareDialog();
                    break;
                case R.id.shareDialog_facebook_button:
                    presenter.shareToFacebook();
                    break;
                case R.id.shareDialog_twitter_button:
                    presenter.shareToTwitter();
                    break;
                case R.id.shareDialog_email_button:
                    presenter.shareByEmail();
                    break;
                default:
                    break;
            }
        }
    };

    public final void initShareComponents() {
        callbackManager = CallbackManager.Factory.create();
        facebookShareDialog = new ShareDialog(this);
    }

    /**
     * The dialog cannot be cancelled, so the only way out is its button, which closes this screen
     * before opening the link.
     */
    @Override
    public void openStoreUrl(final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
        builder.setTitle(getString(R.string.force_update_title));
        builder.setMessage(getString(R.string.force_update_msg));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.force_update_button), new android.content.DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                FirstActivity.this.finish();
                FirstActivity.this.openUrl(url);
            }
        });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    public final void openUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the viewer start in its own task; startActivity throws
        // ActivityNotFoundException if no app can view the URL.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    public void shareOnFacebook() {
        // When ShareDialog cannot show link content nothing happens and no message is shown.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(getResources().getString(R.string.share_app_url)))
                    .build();

            facebookShareDialog.show(content);
        }
    }

    @Override
    public void showRateFallback() {

    }

    @Override
    public void showShareDialog() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The dialog is 85% of the screen width, e.g. 1080 px gives Math.round(918.0) = 918 px,
        // with height wrapping its content.
        int width = displayMetrics.widthPixels;

        shareAppDialog = new Dialog(this);
        shareAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareAppDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A touch outside does not close the dialog; the cancel button goes through the presenter
        // instead.
        shareAppDialog.setCanceledOnTouchOutside(false);

        shareAppDialog.setContentView(R.layout.share_app_dialog);
        shareAppDialog.getWindow().setLayout(Math.round(width * 0.85F), LinearLayout.LayoutParams.WRAP_CONTENT);

        RelativeLayout emailButton = shareAppDialog.findViewById(R.id.shareDialog_email_button);
        RelativeLayout twitterButton = shareAppDialog.findViewById(R.id.shareDialog_twitter_button);
        RelativeLayout facebookButton = shareAppDialog.findViewById(R.id.shareDialog_facebook_button);
        TextView cancelButton = shareAppDialog.findViewById(R.id.shareDialog_cancel_button);

        // The dialog's buttons use the same listener as the home icons, whose switch maps these
        // ids to the presenter's share and hide calls.
        emailButton.setOnClickListener(clickListener);
        twitterButton.setOnClickListener(clickListener);
        facebookButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        shareAppDialog.show();
    }

    @Override
    public void shareOnTwitter() {
        String tweetText = getResources().getString(R.string.message_email) + getResources().getString(R.string.share_app_url);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, tweetText);
        intent.setType("text/plain");

        // Only activities that accept plain-text ACTION_SEND are considered; the first whose
        // package starts with "com.twitter.android" is made the explicit target.
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean found = false;

        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                found = true;
                break;
            }
        }

        // Without a matching app the user gets a toast instead of a chooser.
        if (found) {
            startActivity(intent);
        } else {
            Toast.makeText(this, getString(R.string.twitter_not_install), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void shareByEmail() {
        String subject = getResources().getString(R.string.subject_email);
        String shareText = getResources().getString(R.string.message_email) + getResources().getString(R.string.share_app_url);

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

        // When no app handles mailto nothing happens and no message is shown.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * shareAppDialog is assigned only in showShareDialog, so this must come after it.
     */
    @Override
    public void dismissShareDialog() {
        shareAppDialog.dismiss();
    }

    @Override
    public void openPracticeScreen() {
        Intent packIntent = new Intent(this, PackActivity.class);
        // The "type" extra tells the next screen which mode it was opened for: "Practice" here,
        // "Test" in openTestScreen.
        packIntent.putExtra("type", "Practice");
        startActivity(packIntent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public void openTestScreen() {
        Intent topicIntent = new Intent(this, TestTopicActivity.class);
        topicIntent.putExtra("type", "Test");
        startActivity(topicIntent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public void openAboutScreen() {
        Intent aboutIntent = new Intent(this, AboutUsActivity.class);
        startActivity(aboutIntent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public void openSettingsScreen() {
        Intent i = new Intent(this, SettingActivity.class);
        // Request code 10 is what onActivityResult checks to spot a return from settings.
        startActivityForResult(i, 10);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from settings triggers the relaunch; CLEAR_TOP removes activities above
        // an existing FirstActivity, and NO_ANIMATION skips the transition.
        if (10 == requestCode) {
            fromSettings = true;
            Intent intent = new Intent(this, FirstActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("isFromSetting", fromSettings);
            startActivity(intent);
        } else {
            // Every other request code goes to the CallbackManager so results from the Facebook
            // share dialog are delivered.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

}
