/*
 * Shows a list of PackItem rows in a RecyclerView, each either a pack entry or a native ad banner,
 * chosen by the item's isBanner flag. getItemViewType picks the type, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder routes to bindPackItem or bindBannerItem. Pack clicks
 * go to the optional listener; while it is null a click does nothing.
 */
package app.aboutus

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.aboutus.holders.NativeAdViewHolder
import app.aboutus.holders.TopicTestViewHolder
import app.core.ResUtils
import app.pack.util.getLocalePackName

import bc.leg.us.R

import leg.bc.models.Pack
import leg.bc.models.PackItem

class PackAdapter(
    private val packItems: List<PackItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Must differ from bannerType (1); both onCreateViewHolder and onBindViewHolder test for
     * bannerType first, so a packType of 1 would treat every row as a banner.
     */
    var packType = 0
    private val bannerType = 1

    var listener: PackClickListener? = null

    override fun getItemCount(): Int {
        return packItems.size
    }

    override fun getItemViewType(position: Int): Int {
        val packItem = packItems[position]
        return if (packItem.isBanner) bannerType else packType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        val packItem = packItems[position]

        if (viewType == bannerType) {
            bindBannerItem(holder, position)
        } else {
            // Non-banner items must carry a pack; a null pack throws NullPointerException here.
            val pack = packItem.pack!!
            bindPackItem(holder, pack)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == bannerType) {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_topic_banner, parent, false
            )
            NativeAdViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_test, parent, false)
            TopicTestViewHolder(view)
        }
    }

    fun bindPackItem(holder: RecyclerView.ViewHolder, pack: Pack) {
        holder as TopicTestViewHolder
        val rootLayout = holder.rootLayoutRelativeLayout
        val params = rootLayout.layoutParams

        // Sets the root layout height to what ResUtils.dpToPx returns for 80, then reassigns
        // layoutParams so the new height is applied.
        params.height = ResUtils.dpToPx(80, holder.itemView.context)
        rootLayout.layoutParams = params
        holder.packNameTextView.text =
            pack.getLocalePackName(holder.itemView.context)
        holder.arrowImageView.visibility = View.VISIBLE
        holder.itemView.setOnClickListener {
            listener?.onPackClick(pack)
        }
    }

    fun bindBannerItem(holder: RecyclerView.ViewHolder, position: Int) {
        holder as NativeAdViewHolder
        val adView = packItems[position].adView
        val adContainer = holder.itemView as ViewGroup
        // A recycled banner holder may still contain the previous ad, so the container is emptied
        // before the new view is added.
        if (adContainer.childCount > 0) {
            adContainer.removeAllViews()
        }
        if (adView != null) {
            val v = adView.createView()
            // When the ad yields no view, the row is left empty.
            if (v != null) {
                // The ad view may still be attached to a previously bound row.
                val parent = v.parent as ViewGroup?
                parent?.removeView(v)
                // addView throws IllegalStateException for a view that still has a parent, which
                // is why the view is detached just before this.
                adContainer.addView(v)
            }
        }
    }

    interface PackClickListener {
        fun onPackClick(pack: Pack)
    }
}
