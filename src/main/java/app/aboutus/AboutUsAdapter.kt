/*
 * Feeds a RecyclerView with one header row followed by one row per entry of the AboutUs list. The
 * view type chosen by position drives both onCreateViewHolder, which inflates the matching layout,
 * and onBindViewHolder, which shifts the position down by one to index the list. Header and item
 * rows pass every click to the onItemSelected listener, so that listener must be assigned before
 * the user can tap anything. A rebind that carries a payload updates only the header's customer id
 * text and leaves the rest of the header as it is.
 */
package app.aboutus

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import bc.leg.us.R

import com.google.firebase.installations.FirebaseInstallations

import leg.bc.models.AboutUs

class AboutUsAdapter(private val aboutUs: AboutUs) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Must stay different from itemType (1), because the same value is compared both in
     * onBindViewHolder and in onCreateViewHolder to tell the header from items.
     */
    var headerType = 0
    private val itemType = 1
    private val resourceType = "drawable"
    /**
     * Must be assigned by the owner before any row is clicked; reading it while unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onItemSelected: AboutUsListener

    /**
     * Looks up a resource id by name and type in the app's own package; getIdentifier returns 0
     * when no such resource exists, and -1 comes back only if the lookup itself throws.
     */
    fun getResourceId(context: Context, resName: String, resType: String): Int {
        return try {
            context.resources.getIdentifier(resName, resType, context.packageName)
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }

    // The header takes the first row, so the list has one more row than items.
    override fun getItemCount(): Int {
        return aboutUs.aboutUsList.size + 1
    }

    fun isHeaderPosition(position: Int): Boolean {
        return position == 0
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 is the header, so with three list entries the positions 1 to 3 are all
        // item rows.
        return if (isHeaderPosition(position)) headerType else itemType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == itemType) {
            // Item rows start at position 1, so position 3 reads aboutUsList[2].
            bindAppItem(holder as AppViewHolder, position - 1)
        } else {
            bindHeader(holder as AboutUsHeaderHolder, aboutUs)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // A non-empty payload is taken as the new customer id and must target the header row,
        // since the holder is cast to AboutUsHeaderHolder; only the first payload is used.
        if (payloads.isNotEmpty()) {
            (holder as AboutUsHeaderHolder).customerIdTextView.text = payloads[0].toString()
        } else {
            // With no payloads the base adapter falls back to the full two-argument bind above.
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == headerType) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.aboutus_header, parent, false)
            return AboutUsHeaderHolder(view)
        }
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_about_us, parent, false)
        return AppViewHolder(view)
    }

    fun bindAppItem(holder: AppViewHolder, position: Int) {
        val item = aboutUs.aboutUsList[position]
        holder.titleTextView.text = item.title
        holder.detailTextView.text = item.detail
        // Strips the extension so a stored name such as "icon.png" matches a drawable resource
        // named "icon".
        val imageName = item.imageName.replace(".png", "")
        val context = holder.itemView.context
        val iconId = getResourceId(context, imageName, resourceType)
        holder.iconImageView.setImageResource(iconId)
        // The listener captures this item, so a recycled holder gets a new listener with the
        // current item on each bind.
        holder.itemView.setOnClickListener {
            onItemSelected.onAppClick(item.link, item.title)
        }
    }

    fun bindHeader(holder: AboutUsHeaderHolder, aboutUs: AboutUs) {
        holder.learnOnlineTextView.text = aboutUs.learnEnglishOnlineButton
        holder.visitWebsiteTextView.text = aboutUs.visitWebsiteButton
        holder.joinFacebookTextView.text = aboutUs.joinUsButton
        holder.rateAppTextView.text = aboutUs.rateAppButton
        holder.downloadMoreTextView.text = aboutUs.downloadMoreButton
        holder.learnOnlineLayout.setOnClickListener { onItemSelected.onLearnOnlineClick(aboutUs.learningWebsite) }
        holder.visitWebsiteLayout.setOnClickListener { onItemSelected.onWebsiteClick(aboutUs.website) }
        holder.joinFacebookLayout.setOnClickListener { onItemSelected.onFacebookClick(aboutUs.facebook) }
        holder.rateAppLayout.setOnClickListener { onItemSelected.onRateAppClick(aboutUs.rateApp) }
        holder.privacyPolicyLayout.setOnClickListener { onItemSelected.onPrivacyPolicyClick() }
        // The version line is the label text from AboutUs followed by a fixed version string.
        val version = aboutUs.version + " 3.11.1 (1130)"
        holder.appversionTextView.text = version
        // The installation id arrives asynchronously; the text is filled only when the task
        // succeeds and is left unchanged if it fails.
        FirebaseInstallations.getInstance().id.addOnSuccessListener { id ->
            holder.fidTextView.text = id
        }
    }

    /**
     * Callbacks for the tappable rows; the header callbacks receive URLs taken directly from
     * AboutUs fields, while item rows pass their link and title.
     */
    interface AboutUsListener {
        fun onAppClick(link: String, title: String)
        fun onPrivacyPolicyClick()
        fun onLearnOnlineClick(url: String)
        fun onWebsiteClick(url: String)
        fun onFacebookClick(url: String)
        fun onRateAppClick(url: String)
    }

    /**
     * Looks up every header view once per inflate so binding can set texts and click handlers
     * without repeated findViewById calls.
     */
    class AboutUsHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val appversionTextView: TextView = itemView.findViewById(R.id.aboutUs_version_textView)
        val fidTextView: TextView = itemView.findViewById(R.id.aboutUs_fid_textView)
        val customerIdTextView: TextView = itemView.findViewById(R.id.aboutUs_customerId_textView)
        val learnOnlineTextView: TextView = itemView.findViewById(R.id.aboutUs_learnOnline_textView)
        val visitWebsiteTextView: TextView =
            itemView.findViewById(R.id.aboutUs_visitWebsite_textView)
        val joinFacebookTextView: TextView = itemView.findViewById(R.id.aboutUs_joinFb_textView)
        val rateAppTextView: TextView = itemView.findViewById(R.id.aboutUs_rateApp_textView)
        val downloadMoreTextView: TextView = itemView.findViewById(R.id.aboutUs_downloadMore_textView)
        val learnOnlineLayout: RelativeLayout = itemView.findViewById(R.id.aboutUs_learnOnline_relativeLayout)
        val visitWebsiteLayout: RelativeLayout = itemView.findViewById(R.id.aboutUs_visitWebsite_relativeLayout)
        val joinFacebookLayout: RelativeLayout = itemView.findViewById(R.id.aboutUs_joinFb_relativeLayout)
        val rateAppLayout: RelativeLayout = itemView.findViewById(R.id.aboutUs_rateApp_relativeLayout)
        val privacyPolicyLayout: RelativeLayout = itemView.findViewById(R.id.aboutUs_privacyPolicy_relativeLayout)
    }

    /**
     * Holds the icon, title and detail views of one item row, found once when the row is inflated.
     */
    class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconImageView: ImageView = itemView.findViewById(R.id.aboutUs_iconApp_imageView)
        val titleTextView: TextView = itemView.findViewById(R.id.aboutUs_nameApp_textView)
        val detailTextView: TextView = itemView.findViewById(R.id.aboutUs_detailApp_textView)
    }
}
