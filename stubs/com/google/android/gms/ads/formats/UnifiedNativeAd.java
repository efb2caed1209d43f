// Stand-in for Play services ads UnifiedNativeAd: d() headline, b() body, c() call to action,
// a() advertiser; its loaded listener is called m.
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {

    private final String headline;
    private final String body;
    private final String callToAction;
    private final String advertiser;

    public UnifiedNativeAd(String headline, String body, String callToAction, String advertiser) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
    }

    public String a() {
        return advertiser;
    }

    public String b() {
        return body;
    }

    public String c() {
        return callToAction;
    }

    public String d() {
        return headline;
    }

    public interface OnUnifiedNativeAdLoadedListener {

        void m(UnifiedNativeAd unifiedNativeAd);
    }
}
