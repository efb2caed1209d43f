/*
 * Lists packs for test mode with native banner ads mixed in, and opens the chosen pack in
 * TestModeActivity. onCreate sets up the toolbar and a vertical RecyclerView, builds a
 * PackPresenter with this activity as its view, and asks it to load packs. The presenter answers
 * through the PackView methods showItems and showPackDetails. Banner rows are PackItems with no
 * pack: showItems gives each one a NativeAdWrapper, and after layout they are resized to the list
 * width and chained, each listener holding the next banner's ad view. Only the first banner gets
 * onBind. Clicks go from the adapter to onPackClick, then to presenter.onPackSelected.
 */
package leg.bc.learnenglishgrammar.activity.testmode

import android.graphics.Color
import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import bc.leg.us.R

import app.aboutus.PackAdapter
import app.ads.NativeAdWrapper
import app.core.SettingsPrefs
import app.divider.DividerDecoration
import app.pack.presenter.ActivityActions
import app.pack.presenter.ContextMetricSource
import app.pack.presenter.ContextPackQuery
import app.pack.presenter.PackPresenter
import app.pack.presenter.PackScreenListener
import app.pack.presenter.PackView

import leg.bc.learnenglishgrammar.activity.BaseActivity
import leg.bc.learnenglishgrammar.activity.TestModeActivity
import leg.bc.models.Pack
import leg.bc.models.PackItem

class TestTopicActivity : BaseActivity(), PackView, PackAdapter.PackClickListener {
    private lateinit var recyclerView: RecyclerView
    /**
     * Assigned in onCreate before startLoading. onStart and the click and ad callbacks rely on it
     * being set by then.
     */
    private lateinit var presenter: PackPresenter
    private lateinit var testTopicAdapter: PackAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_topic)

        val toolBar = findViewById<Toolbar>(R.id.toolbar)
        toolBar.setNavigationIcon(R.drawable.ic_back)
        toolBar.setTitleTextColor(Color.WHITE)
        toolBar.setNavigationOnClickListener { onBackPressed() }
        toolBar.title = getString(R.string.TEST)

        recyclerView = findViewById(R.id.topicTestMode_item_recyclerView)
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(DividerDecoration(applicationContext))
        recyclerView.layoutManager = LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)

        presenter = PackPresenter(
                this,
                ContextPackQuery(applicationContext),
                ContextMetricSource(applicationContext),
                ActivityActions(this)
        )

        startLoading()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including when returning from TestModeActivity, not only on first
        // creation.
        presenter.trackView()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Called after super so the transition applies to this activity's closing.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
    }

    private fun startLoading() {
        presenter.loadPacks()
    }

    override fun showItems(packItemList: MutableList<PackItem>) {
        // filterTo copies references only, so an adView set here is on the same PackItem objects
        // the adapter receives from packItemList.
        val bannerItems: MutableList<PackItem> = packItemList.filterTo(ArrayList()) { it.isBanner }
        bannerItems.forEach {
           it.adView = NativeAdWrapper(this, SettingsPrefs.getBannerQuestionTopicAdUnit(applicationContext))
        }

        sizeBannerAds(bannerItems)
        testTopicAdapter = PackAdapter(packItemList)
        testTopicAdapter.listener = this
        recyclerView.adapter = testTopicAdapter
    }

    private fun sizeBannerAds(items: List<PackItem>) {
        // post defers the work until after layout, when recyclerView.width holds the measured
        // width rather than 0.
        recyclerView.post {
            val scale = resources.displayMetrics.density
            for (item in items) {
                if (!item.isBanner) continue
                item.adView?.resize(recyclerView.width, scale)
            }
            loadBannerAds(items)
        }
    }

    private fun loadBannerAds(list: List<PackItem>) {
        // Filtered again so that each banner is paired with the next banner, not with the next
        // row.
        val bannerItems = list.filterTo(ArrayList()) { it.isBanner }
        if (bannerItems.isEmpty()) return

        val size = bannerItems.size
        for (localIndex in 0 until size) {
            // With three banners A, B, C, the listeners get (A, B), (B, C) and (C, null);
            // getOrNull returns null past the end.
            val nextAd = bannerItems.getOrNull(localIndex + 1)
            bannerItems[localIndex].adView?.setListener(PackScreenListener(presenter, bannerItems[localIndex].adView, nextAd?.adView))
        }
        // Only the first banner is bound here; the rest are passed on through the listeners.
        bannerItems[0].adView?.onBind()
    }

    override fun onPackClick(pack: Pack) {
        presenter.onPackSelected(pack)
    }

    override fun showPackDetails(pack: Pack) {
        TestModeActivity.start(this, pack)
        // The opposite direction to the animation used in onBackPressed.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
    }
}
