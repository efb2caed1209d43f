/*
 * Wraps a full-screen interstitial ad as a BaseScreen. create() builds the ad and attaches a
 * listener, load() requests an ad, and show() displays it once it has loaded. Each ad callback is
 * forwarded to the BaseScreenListener given to the constructor, so callers learn of loading,
 * failure, opening, clicks and closing. Calls must go create, then load, then show after onLoaded.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import app.core.BaseScreen;

public class InterstitialAdWrapper extends BaseScreen {

    public InterstitialAd interstitial;
    public Context context;
    public String adUnitId;

    public InterstitialAdWrapper(Context context, String adUnitId, BaseScreenListener listener) {
        super(listener);
        this.context = context;
        this.adUnitId = adUnitId;
    }

    @Override
    public void load() {
        // interstitial is null until create() has called createInterstitial, so create must run
        // before load.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    @Override
    public void create() {
        createInterstitial(context,adUnitId);
    }


    @Override
    public void show() {
        // Showing does nothing until an ad has finished loading, so an early call is dropped
        // rather than waiting for the load.
        if(interstitial.isLoaded()){
            interstitial.show();
        }
    }

    public void createInterstitial(Context context, String adUnitId){
        // Replaces any previous interstitial, so calling create again discards the old instance
        // together with its listener.
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(adUnitId);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                listener.onExit();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

                listener.onOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                listener.onLoaded();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();

                listener.onClicked();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

                listener.onLoadFailed();
            }
        });
    }
}
