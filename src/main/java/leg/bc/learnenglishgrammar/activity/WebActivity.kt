/*
 * Shows one web page in a WebView under a toolbar titled with the app name. Callers build the
 * launching intent with createIntent, which stores the URL under EXTRA_URL. onCreate reads that
 * URL back and loads it, and the toolbar's back icon calls onBackPressed.
 */
package leg.bc.learnenglishgrammar.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.webkit.WebView

import androidx.appcompat.widget.Toolbar

import bc.leg.us.R

import app.res.ViewIds

class WebActivity : BaseActivity() {

    companion object {
        private const val EXTRA_URL = "EXTRA_URL"

        /**
         * Building the intent here keeps the extra key private to this class.
         */
        fun createIntent(context: Context, url: String): Intent {
            return Intent(context, WebActivity::class.java)
                .putExtra(EXTRA_URL, url)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        findViewById<Toolbar>(ViewIds.toolbar).apply {
            setNavigationIcon(R.drawable.ic_back)
        }


        findViewById<Toolbar>(ViewIds.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<Toolbar>(ViewIds.toolbar).title = getString(R.string.app_name)
        findViewById<Toolbar>(ViewIds.toolbar).setTitleTextColor(Color.WHITE)

        findViewById<WebView>(ViewIds.webview).apply {
            // getStringExtra returns null when the intent was not built with createIntent.
            loadUrl(intent.getStringExtra(EXTRA_URL))
        }

    }
}
