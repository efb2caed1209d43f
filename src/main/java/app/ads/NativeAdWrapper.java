/*
 * Shows a native ad inside an AdmobNativeView, which this controller returns as its view. The view
 * exists from construction, but no ad is requested until onBind. onBind builds an AdLoader for the
 * unit ID, fills the view when an ad arrives, and forwards load failures, impressions and clicks
 * to the inherited listener when one is set. resize ignores its arguments and takes the height
 * from a dimension resource.
 */
package app.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import bc.leg.us.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import app.core.ViewController;

import leg.bc.admob.views.AdmobNativeView;

public class NativeAdWrapper extends ViewController {

    public Context context;
    public String adUnitId;
    public AdmobNativeView nativeView;

    public NativeAdWrapper(Context context, String adUnitId) {
        super();
        nativeView = new AdmobNativeView(context);
        this.context = context;
        this.adUnitId = adUnitId;
    }

    @Override
    public View createView() {
        // Returns the instance built in the constructor, so repeated calls hand back the same view
        // rather than a new one.
        return nativeView;
    }

    @Override
    public void onBind() {
        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // This is the only place the view gets content, so it stays empty until an ad has
                // loaded.
                nativeView.setup(unifiedNativeAd);
            }
        });
        AdListener adListener = new AdListener(){

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

                // listener may be unset when callbacks arrive, so each forward checks it first.
                if(listener != null){
                    listener.onLoadFailed();
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();

                if(listener != null){
                    listener.onImpression();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();

                if(listener != null){
                    listener.onClicked();
                }
            }
        };
        builder.withAdListener(adListener).withNativeAdOptions(new NativeAdOptions.Builder().build());
        AdLoader adLoader = builder.build();
        // Each onBind sends a new request, so binding again loads a fresh ad into the same view.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void resize(int width, float density) {
        // Width always matches the parent and the width and density arguments are unused;
        // getDimension converts ads_height to pixels, and the cast truncates any fraction.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int)context.getResources().getDimension(R.dimen.ads_height));
        nativeView.setLayoutParams(params);
    }


}
