/*
 * Second launch screen, which either shows an interstitial or waits one second, then opens
 * FirstActivity with the extras this screen received. onPostCreate picks the path from the launch
 * count and threshold in SettingsPrefs; the ad path ends in launchFirstScreen when the ad is
 * dismissed, and a failed load falls back to the timer. onDestroy cancels a pending timer and
 * detaches the ad's listener so neither opens FirstActivity after this screen is gone.
 */
package leg.bc.learnenglishgrammar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import bc.leg.us.R;

import app.ads.InterstitialAdWrapper;
import app.analytics.AnalyticsTracker;
import app.core.BaseScreen;
import app.core.SettingsPrefs;

import leg.bc.learnenglishgrammar.activity.firstpage.FirstActivity;

public class SplashScreen2Activity extends AppCompatActivity {

    /**
     * Set only on the ad path; onDestroy checks it for null before detaching the listener.
     */
    private BaseScreen interstitialAd;
    private Handler handler;
    private Runnable launchRunnable;
    
    /**
     * The three logging callbacks pass the stored ad unit and launch threshold, while load results
     * and dismissal drive navigation.
     */
    private BaseScreen.BaseScreenListener adListener = new BaseScreen.BaseScreenListener() {
        @Override
        public void onClicked() {
            AnalyticsTracker.Companion.getInstance().logLaunchInterstitialAdClicked(
                    SettingsPrefs.getInterstitialAfterFirstAdUnit(getApplicationContext()),
                    SettingsPrefs.getInterstitialLaunchAfterFirst(getApplicationContext())
            );
        }
        
        @Override
        public void onLoadFailed() {
            // A failed load still moves on, after the same one-second delay as the no-ad path.
            scheduleLaunch();
        }
        
        @Override
        public void onExit() {
            AnalyticsTracker.Companion.getInstance().logLaunchInterstitialAdDismissed(
                    SettingsPrefs.getInterstitialAfterFirstAdUnit(getApplicationContext()),
                    SettingsPrefs.getInterstitialLaunchAfterFirst(getApplicationContext())
            );
            
            launchFirstScreen();
        }
        
        @Override
        public void onOpened() {
            AnalyticsTracker.Companion.getInstance().logLaunchInterstitialAdLoaded(
                    SettingsPrefs.getInterstitialAfterFirstAdUnit(getApplicationContext()),
                    SettingsPrefs.getInterstitialLaunchAfterFirst(getApplicationContext())
            );
        }

        @Override
        public void onLoaded() {
            // Shows the ad as soon as it has loaded.
            interstitialAd.show();
        }
    };

    /**
     * True only when the launch count exceeds the threshold; with a threshold of 3, counts 1 to 3
     * skip the ad and a count of 4 shows it.
     */
    private boolean shouldShowAd() {
        return SettingsPrefs.getNumLaunch(getApplicationContext()) >
                SettingsPrefs.getInterstitialLaunchAfterFirst(getApplicationContext());
    }

    private void loadAd() {
        // Uses the application context and the ad unit stored by the first splash screen; create
        // runs before load.
        interstitialAd = new InterstitialAdWrapper(getApplicationContext(), 
                SettingsPrefs.getInterstitialAfterFirstAdUnit(getApplicationContext()),
                adListener);
        
        interstitialAd.create();
        interstitialAd.load();
    }
    
    private void launchFirstScreen() {
        // putExtras copies the incoming intent's extras onto the new one, and finish drops this
        // screen from the back stack.
        startActivity(new Intent(SplashScreen2Activity.this, FirstActivity.class)
                .putExtras(getIntent()));
        
        finish();
    }
    
    private void scheduleLaunch() {
        // The handler and runnable are kept in fields so onDestroy can remove the runnable if the
        // screen closes within the 1000 ms wait.
        handler = new Handler();
        launchRunnable = new Runnable() {
            @Override
            public void run() {
                launchFirstScreen();
            }
        };
        handler.postDelayed(launchRunnable, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Requested before setContentView, which the window requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if (handler != null) {
            handler.removeCallbacks(launchRunnable);
        }
        // An interstitial still loading would later show and open FirstActivity too, so its
        // callbacks go with this screen.
        if (interstitialAd != null) {
            ((InterstitialAdWrapper) interstitialAd).interstitial.setAdListener(null);
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (shouldShowAd()) {
            loadAd();
        } else {
            scheduleLaunch();
        }
    }
}
