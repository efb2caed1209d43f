/*
 * Source of the packs that PackPresenter lists; a null result means no packs.
 */
package app.pack.presenter

import leg.bc.models.Pack

interface PackQuery {

    fun findPacks(): MutableList<Pack>?
}
