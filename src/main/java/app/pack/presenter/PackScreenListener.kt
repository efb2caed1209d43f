package app.pack.presenter

import app.core.ViewController

class PackScreenListener(
        val presenter: PackPresenter,
        screenGuide: ViewController?,
        val listener: ViewController?
) : ViewController.ViewControllerListener {

    override fun onShow() {
    }

    override fun onHide() {
        presenter.trackStart()
    }

    /**
     * Rebinds the listener controller first, if there is one, then stops tracking.
     */
    override fun onUpdate() {
        listener?.onBind()
        presenter.trackStop()
    }
}
