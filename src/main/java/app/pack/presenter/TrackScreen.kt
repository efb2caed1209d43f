package app.pack.presenter

/**
 * Tracking hooks that PackPresenter forwards to unchanged.
 */
interface TrackScreen{
    fun trackView()
    fun trackStart()
    fun trackStop()
}
