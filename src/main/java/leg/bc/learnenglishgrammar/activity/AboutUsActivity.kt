/*
 * Shows the About Us screen. onCreate sets up the toolbar and a vertical list, then picks a JSON
 * asset from the locale index stored in SettingsPrefs. loadAboutUs parses that asset with Gson
 * into an AboutUs model and hands it to an AboutUsAdapter. The activity registers itself as the
 * adapter's listener, so each tapped entry comes back through one of the click callbacks. Each
 * callback logs an analytics event through the optional AnalyticsTracker instance, then opens a
 * link with an ACTION_VIEW intent. Back navigation plays a slide-out transition.
 */
package leg.bc.learnenglishgrammar.activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import bc.leg.us.R

import app.aboutus.AboutUsAdapter
import app.analytics.AnalyticsTracker
import app.core.PackLoader
import app.core.SettingsPrefs
import com.google.gson.Gson

import leg.bc.models.AboutUs

class AboutUsActivity : BaseActivity() ,AboutUsAdapter.AboutUsListener {

    private lateinit var toolbar: Toolbar
    private lateinit var aboutRecyclerView: RecyclerView
    private lateinit var aboutUsAdapter: AboutUsAdapter


    /**
     * Assets are read from this folder joined with one of the file names below, for example
     * aboutus/english_aboutus_android.json.
     */
    private val aboutUsFolder = "aboutus/"

    private val englishAboutUsFile = "english_aboutus_android.json"
    private val arabicAboutUsFile = "arabic_aboutus_android.json"
    private val chineseTradAboutUsFile = "chinese_trad_aboutus_android.json"
    private val chineseSimpAboutUsFile = "chinese_simp_aboutus_android.json"
    private val italianAboutUsFile = "italian_aboutus_android.json"
    private val japaneseAboutUsFile = "japanese_aboutus_android.json"
    private val spanishAboutUsFile = "spanish_aboutus_android.json"




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        toolbar = findViewById(R.id.toolbar)


        toolbar.apply {
            setNavigationOnClickListener { onBackPressed() }
            title = getString(R.string.ABOUTUS_HOMESCREEN)
            setTitleTextColor(Color.WHITE)
            setNavigationIcon(R.drawable.ic_back)
        }

        aboutRecyclerView = findViewById(R.id.aboutUs_item_recyclerView)

        aboutRecyclerView.apply {
            // The RecyclerView's own size does not change with adapter contents, which lets it
            // skip relayout when items change.
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(applicationContext,
                    RecyclerView.VERTICAL, false)

        }
        // The index order is Arabic, traditional Chinese, simplified Chinese, English, Italian,
        // Japanese, Spanish. For example, index 4 loads italian_aboutus_android.json, and any
        // value outside 0..6 falls back to English.
        val aboutUsFile = when (SettingsPrefs.getLocaleIndex(applicationContext)) {
            0->arabicAboutUsFile
            1->chineseTradAboutUsFile
            2->chineseSimpAboutUsFile
            3->englishAboutUsFile
            4->italianAboutUsFile
            5->japaneseAboutUsFile
            6->spanishAboutUsFile
            else -> englishAboutUsFile
        }

        loadAboutUs(aboutUsFile)

    }

    override fun onStart() {
        super.onStart()

        // getInstance may return null, and then nothing is logged. This runs on every start,
        // including the return from an opened link.
        AnalyticsTracker.getInstance()?.logAboutUsViewed(this)
    }


    private fun loadAboutUs(assetName: String) {
        val aboutUsJsonString = PackLoader.readAsset(applicationContext, aboutUsFolder+ assetName)
        // Gson fills the AboutUs model from the JSON by matching field names.
        val aboutUs: AboutUs = Gson().fromJson(aboutUsJsonString, AboutUs::class.java)

        aboutUsAdapter = AboutUsAdapter(aboutUs)
        // The listener is set before the adapter is attached, so taps on the first items shown
        // already reach this activity.
        aboutUsAdapter.onItemSelected = this

        aboutRecyclerView.adapter = aboutUsAdapter

    }

    override fun onFacebookClick(link: String) {
        AnalyticsTracker.getInstance()?.logJoinUsClicked()
        openLink(link)
    }

    override fun onWebsiteClick(link: String) {
        AnalyticsTracker.getInstance()?.logVisitWebsiteClicked()
        openLink(link)
    }

    /**
     * Unlike the other callbacks, this link is fixed in this class rather than taken from the
     * adapter's data.
     */
    override fun onPrivacyPolicyClick() {
        AnalyticsTracker.getInstance()?.logPrivacyClicked()
        openLink("https://www.publisher.example/privacy-cookies/data-protection")
    }

    override fun onLearnOnlineClick(link: String) {
        AnalyticsTracker.getInstance()?.logLearnEnglishClicked()
        openLink(link)
    }

    override fun onRateAppClick(link: String) {
        AnalyticsTracker.getInstance()?.logRateAppClicked()
        openLink(link)
    }

    override fun onAppClick(link: String, appName: String) {
        AnalyticsTracker.getInstance()?.logDownloadAppClicked(appName)
        openLink(link)
    }

    /**
     * The string is parsed as a URI and handed to whichever app handles ACTION_VIEW for it.
     */
    private fun openLink(link :String){
        startActivity(Intent(Intent.ACTION_VIEW,Uri.parse(link)))
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Called after super so the slide animation applies to this finishing activity.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
    }

}
