/*
 * Renders a native ad inside a frame layout. setup hands the ad to a private routine that inflates
 * the content-ad layout into this view and finds the UnifiedNativeAdView root in it. That routine
 * registers the headline, body, call-to-action, advertiser and media child views, copies the ad's
 * text into them, and then binds the ad. Each setup call inflates another copy of the layout into
 * this frame.
 */
package leg.bc.admob.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import bc.leg.us.R

import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

class AdmobNativeView : FrameLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private fun setupContentAd(ad: UnifiedNativeAd) {
        View.inflate(context, R.layout.layout_native_ads_content, this)
        val adView =
            findViewById<UnifiedNativeAdView>(R.id.adItem_root_contentAdView)


        // Asset views are registered on the ad view before setNativeAd so the ad SDK knows which
        // view holds which asset. The casts below assume these four ids are TextViews in the
        // layout.
        adView.headlineView = adView.findViewById(R.id.contentad_headline)
        adView.bodyView = adView.findViewById(R.id.contentad_body)
        adView.callToActionView = adView.findViewById(R.id.contentad_call_to_action)
        adView.advertiserView = adView.findViewById(R.id.contentad_advertiser)

        (adView.headlineView as TextView).text = ad.headline

        (adView.bodyView as TextView).text = ad.body
        (adView.callToActionView as TextView).text = ad.callToAction
        (adView.advertiserView as TextView).text = ad.advertiser

        adView.mediaView = adView.findViewById<MediaView>(R.id.contentad_mediaView)
        // Binding comes last, after every asset view and the media view have been assigned.
        adView.setNativeAd(ad)
    }

    fun setup(nativeAd: UnifiedNativeAd) {
        setupContentAd(
            nativeAd
        )
    }
}
