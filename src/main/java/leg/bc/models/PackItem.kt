/*
 * A list row: a pack, or a banner ad slot when pack is null.
 */
package leg.bc.models

import app.core.ViewController

class PackItem(val pack: Pack?) {
    val isBanner: Boolean get() = pack == null
    var adView: ViewController? = null
}
