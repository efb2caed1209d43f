/*
 * First launch screen: it counts the launch, fetches remote configuration, copies six ad settings
 * from it into SettingsPrefs and then hands over to SplashScreen2Activity with its incoming
 * extras. Each remote value is a JSON string parsed into DataFirebase, whose X and ad unit are
 * stored as a pair. A failed fetch skips the copying, so the second screen reads whatever
 * SettingsPrefs already holds.
 */
package leg.bc.learnenglishgrammar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import app.core.RemoteConfigHelper;
import app.core.SettingsPrefs;

import leg.bc.models.DataFirebase;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Runs when fetchAndActivate succeeds; the task's result object is ignored and each value is
     * read from RemoteConfigHelper.remoteConfig after activation.
     */
    private OnSuccessListener remoteConfigListener = new OnSuccessListener() {
        @Override
        public void onSuccess(Object object) {
            // One Gson instance parses all six keys.
            com.google.gson.Gson jsonSerializer = new com.google.gson.Gson();

            // This pair is the launch threshold and ad unit that SplashScreen2Activity reads to
            // decide on and load its interstitial.
            DataFirebase adConfig = jsonSerializer.fromJson(RemoteConfigHelper.remoteConfig.getString("interstitial_launch_afterFirstXLaunches"),
                    DataFirebase.class);
            SettingsPrefs.setInterstitialLaunchAfterFirst(getApplicationContext(), adConfig.getX());
            SettingsPrefs.setInterstitialAfterFirstAdUnit(getApplicationContext(), adConfig.getAdUnit());

            adConfig = jsonSerializer.fromJson(RemoteConfigHelper.remoteConfig.getString("interstitial_practiceNext_afterXQuestions"),
                    DataFirebase.class);
            SettingsPrefs.setInterstitialPracticeNext(getApplicationContext(), adConfig.getX());
            SettingsPrefs.setInterstitialNextQuestionAdUnit(getApplicationContext(), adConfig.getAdUnit());

            adConfig = jsonSerializer.fromJson(RemoteConfigHelper.remoteConfig.getString("interstitial_practiceExit_overXQuestions"),
                    DataFirebase.class);
            SettingsPrefs.setInterstitialPracticeExitOverXQuestion(getApplicationContext(), adConfig.getX());
            SettingsPrefs.setInterstitialExitOverAdUnit(getApplicationContext(), adConfig.getAdUnit());

            adConfig = jsonSerializer.fromJson(RemoteConfigHelper.remoteConfig.getString("banner_topicList_atEveryXRow"),
                    DataFirebase.class);
            SettingsPrefs.setNativeExpressTopicListEvery(getApplicationContext(), adConfig.getX());
            SettingsPrefs.setBannerQuestionTopicAdUnit(getApplicationContext(), adConfig.getAdUnit());

            adConfig = jsonSerializer.fromJson(RemoteConfigHelper.remoteConfig.getString("banner_questionPackList_atEveryXRow"),
                    DataFirebase.class);
            SettingsPrefs.setNativeExpressQuestionEveryXRow(getApplicationContext(), adConfig.getX());
            SettingsPrefs.setBannerQuestionPackAdUnit(getApplicationContext(), adConfig.getAdUnit());

            adConfig = jsonSerializer.fromJson(RemoteConfigHelper.remoteConfig.getString("interstitial_testExit_overXQuestions"),
                    DataFirebase.class);
            SettingsPrefs.setInterstitialTestExitOverXQuestion(getApplicationContext(), adConfig.getX());
            SettingsPrefs.setInterstitialTestExitAdUnit(getApplicationContext(), adConfig.getAdUnit());

            // Opened only after all six pairs are stored, so the next screen reads the fresh
            // values.
            openSplash2Activity();
        }
    };

    private void fetchRemoteConfig() {
        // Initialised first because remoteConfig is used on the next line.
        RemoteConfigHelper.init(getApplicationContext());

        Task<Boolean> task = RemoteConfigHelper.remoteConfig.fetchAndActivate();
        task.addOnSuccessListener(remoteConfigListener);
        // On failure the stored settings stay as they were and the flow moves on.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                openSplash2Activity();
            }
        });
    }

    private void openSplash2Activity() {
        // Passes on this intent's extras, which SplashScreen2Activity in turn forwards to
        // FirstActivity.
        startActivity(new Intent(SplashScreenActivity.this, SplashScreen2Activity.class)
                .putExtras(getIntent()));
        
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Counts launches only while the count is at most the threshold, so it stops one past it;
        // with a count of 0 and threshold 2 it goes 1, 2, 3 and then stays at 3, keeping the ad
        // check true after that. The threshold is the stored one, since this screen's fetch runs
        // later in onPostCreate.
        if(SettingsPrefs.getNumLaunch(getApplicationContext())<= SettingsPrefs.getInterstitialLaunchAfterFirst(getApplicationContext())) {
            SettingsPrefs.setNumLaunch(getApplicationContext(), SettingsPrefs.getNumLaunch(getApplicationContext()) + 1);
        }
    }

    /**
     * Defers to the default only; getIntent keeps the intent this screen was created with.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The fetch starts once creation is complete, and either outcome ends in
        // openSplash2Activity.
        fetchRemoteConfig();
    }
}
