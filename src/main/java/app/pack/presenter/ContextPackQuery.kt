/*
 * Supplies packs to the presenter by delegating to Pack.findPacks with the held Android context.
 */
package app.pack.presenter

import android.content.Context
import leg.bc.models.Pack

class ContextPackQuery(val context: Context) : PackQuery {
    override fun findPacks(): MutableList<Pack>?{
        return Pack.findPacks(context)
    }

}
