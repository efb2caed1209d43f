/*
 * Holds the three views of an item_test row, looked up once when the holder is created, so binding
 * code can set the pack name and arrow without searching again.
 */
package app.aboutus.holders

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import bc.leg.us.R

/**
 * Pack row of the test pack list (item_test).
 */
class TopicTestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val rootLayoutRelativeLayout: RelativeLayout = itemView.findViewById(R.id.itemTest_root_relativeLayout)
    val packNameTextView: TextView = itemView.findViewById(R.id.itemTest_packName_textView)
    val arrowImageView: ImageView = itemView.findViewById(R.id.itemTest_arrow_imageView)
}
