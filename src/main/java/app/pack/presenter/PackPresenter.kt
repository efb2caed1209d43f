/*
 * Turns packs from a PackQuery into PackItem rows for a PackView, inserting empty items when the
 * interval allows it. It also forwards pack selection and tracking calls to the view and the
 * TrackScreen.
 */
package app.pack.presenter

import leg.bc.models.Pack
import leg.bc.models.PackItem

class PackPresenter(
        val view: PackView,
        val packQuery: PackQuery,
        val adInterval: MetricSource,
        val trackScreenImpl: TrackScreen
) {
    fun loadPacks(){
        // A null result is treated as no packs.
        val packs = packQuery.findPacks() ?: mutableListOf()
        // A count of 1 or less, zero included, shows the packs alone and avoids taking a modulo by
        // zero.
        if (adInterval.count() <= 1) {
            val lsPackItems = ArrayList<PackItem>()
            for (pack in packs) lsPackItems.add(PackItem(pack))
            view.showItems(lsPackItems)
        }else{
            // every count()-th slot gets an empty item, the packs fill the others
            val lsPackItems = ArrayList<PackItem>()
            // j counts output slots and i counts packs used. With count 3 and four packs, the list
            // is p0, p1, empty, p2, p3. The loop stops once the packs run out, so the list never
            // ends with an empty item.
            var j = 0
            var i = 0
            while (i < packs.size) {
                j++
                if (j % adInterval.count() == 0) {
                    lsPackItems.add(PackItem(null))
                } else {
                    lsPackItems.add(PackItem(packs[i]))
                    i++
                }
            }
            view.showItems(lsPackItems)
        }
    }

    fun onPackSelected(pack: Pack) {
        view.showPackDetails(pack)
    }

    fun trackView(){
        trackScreenImpl.trackView()
    }
    fun trackBannerClicked(){
        trackScreenImpl.trackBannerClicked()
    }
    fun trackBannerLoaded(){
        trackScreenImpl.trackBannerLoaded()
    }
}
