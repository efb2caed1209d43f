/*
 * A null topic marks the item as a banner, which may carry adView.
 */
package leg.bc.models

import app.core.ViewController

class TopicItem(val topic: Topic?) {
    val isBanner: Boolean get() = topic == null
    var adView: ViewController? = null
}
