/*
 * Shows PackPresenter's items, including null-pack slots, and the details of a chosen pack.
 */
package app.pack.presenter

import leg.bc.models.Pack
import leg.bc.models.PackItem

interface PackView{

    fun showItems(packItemList: MutableList<PackItem>)
    fun showPackDetails(pack: Pack)
}
