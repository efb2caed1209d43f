package app.aboutus.holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Ad row of the test pack list; PackAdapter puts the ad view straight into itemView.
 */
class NativeAdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
