package app.pack.presenter

import app.core.ViewController

class PackScreenListener(
        val presenter: PackPresenter,
        adView: ViewController?,
        val nextAdView: ViewController?
) : ViewController.ViewControllerListener {

    override fun onLoadFailed() {
    }

    override fun onClicked() {
        presenter.trackBannerClicked()
    }

    /**
     * Binds the next ad first, if there is one, then tracks the banner as loaded.
     */
    override fun onImpression() {
        nextAdView?.onBind()
        presenter.trackBannerLoaded()
    }
}
