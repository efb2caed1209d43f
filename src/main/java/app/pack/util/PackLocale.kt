/*
 * Maps a pack's fixed English name to the string at the matching position of the
 * practice_pack_array resource, and returns an empty string for a null or unlisted name.
 */
package app.pack.util

import android.content.Context
import bc.leg.us.R
import leg.bc.models.Pack

/**
 * Returns the localized name of a known pack, or an empty string.
 */
fun Pack.getLocalePackName(context: Context): String {
    var localeName  = ""

    val list = context.resources.getStringArray(R.array.practice_pack_array)

    if (this.name != null) {

        // The resource array must keep this order and hold at least nine entries, e.g. "Elementary
        // Pack 1" reads index 2.
        localeName = when (this.name) {
            "Beginner Pack 1" -> list[0]
            "Beginner Pack 2" -> list[1]
            "Elementary Pack 1" -> list[2]
            "Elementary Pack 2" -> list[3]
            "Elementary Pack 3" -> list[4]
            "Intermediate Pack 1" -> list[5]
            "Intermediate Pack 2" -> list[6]
            "Advanced Pack 1" -> list[7]
            "Advanced Pack 2" -> list[8]
            else -> ""
        }
    }
    return localeName
}
