package app.pack.presenter

import app.core.ViewController

class PackScreenListener(
        val presenter: PackPresenter,
        adView: ViewController?,
        val nextAdView: ViewController?
) : ViewController.ViewControllerListener {

    override fun onShow() {
    }

    override fun onHide() {
        presenter.trackBannerClicked()
    }

    /**
     * Binds the next ad first, if there is one, then tracks the banner as loaded.
     */
    override fun onUpdate() {
        nextAdView?.onBind()
        presenter.trackBannerLoaded()
    }
}
