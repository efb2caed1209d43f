/*
 * Receives the screen-view and banner events that PackPresenter forwards.
 */
package app.pack.presenter

interface TrackScreen{
    fun trackView()
    fun trackBannerClicked()
    fun trackBannerLoaded()
}
