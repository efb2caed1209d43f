/*
 * Routes an incoming deep link to a screen, then closes itself. The link is the intent's data URI
 * or, when that is null, a parsed "deeplink" string extra, and its authority picks one branch of
 * the when. Most branches start FirstActivity with clear-top and new-task flags, either alone or
 * beneath a second activity so that Back from the target lands on the first page. The web branch
 * opens WebActivity on its own. A missing or unknown authority starts nothing, and finish() runs
 * in every case.
 */
package leg.bc.learnenglishgrammar.activity.scheme

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import e.h.a.b_2

import leg.bc.learnenglishgrammar.activity.AboutUsActivity
import leg.bc.learnenglishgrammar.activity.SettingActivity
import leg.bc.learnenglishgrammar.activity.WebActivity
import leg.bc.learnenglishgrammar.activity.firstpage.FirstActivity
import leg.bc.learnenglishgrammar.activity.pack.PackActivity
import leg.bc.learnenglishgrammar.activity.testmode.TestTopicActivity

class SchemeActivity : AppCompatActivity() {
    private val homePath = "home"
    private val practicePath = "practice"
    private val testPath = "test"
    private val practiceTopicPath = "practiceTopic"
    private val aboutPath = "about"
    private val settingPath = "setting"
    private val locationPermissionPath = "locationPermission"
    private val notificationPermissionPath = "notificationPermission"
    private val rateAppPath = "rateApp"
    private val shareAppPath = "shareApp"

    private val qpGuidParam = "qpGUID"

    private val webPath = "web"
    private val linkParam = "link"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The data URI wins, and the extra is parsed only when data is null. With neither,
        // deepLink and authority are null and no branch matches.
        val deepLink = intent.data ?: intent.getStringExtra("deeplink")?.let { Uri.parse(it) }
        val authority = deepLink?.authority

        b_2(this)
        // Shared bottom of every stacked route. CLEAR_TOP drops activities above an existing
        // FirstActivity in the task instead of stacking another copy.
        val firstIntent = Intent(this, FirstActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        when {
            authority == homePath -> {
                startActivity(firstIntent)
            }
            authority == practicePath -> {
                val packIntent = Intent(Intent(this, PackActivity::class.java))
                // startActivities puts the array's last intent on top, so PackActivity is shown
                // with FirstActivity under it in the back stack.
                startActivities(arrayOf(firstIntent, packIntent))
            }
            authority == testPath -> {
                val testModeIntent = Intent(Intent(this, TestTopicActivity::class.java))
                startActivities(arrayOf(firstIntent, testModeIntent))
            }
            authority == practiceTopicPath -> {
                // For a link with authority practiceTopic and query qpGUID=abc, "abc" is passed
                // under extra_guid_scheme. Without the parameter, null is passed.
                val guid = deepLink?.getQueryParameter(qpGuidParam)
                val packIntent = Intent(this, PackActivity::class.java)
                    .putExtra("extra_guid_scheme", guid)
                startActivities(arrayOf(firstIntent, packIntent))
            }
            authority == aboutPath -> {
                val aboutUsIntent = Intent(Intent(this, AboutUsActivity::class.java))
                startActivities(arrayOf(firstIntent, aboutUsIntent))
            }
            authority == settingPath -> {
                val settingIntent = Intent(Intent(this, SettingActivity::class.java))
                startActivities(arrayOf(firstIntent, settingIntent))
            }
            authority == locationPermissionPath -> {
                // Single-activity route: only a flag extra is added for FirstActivity, and nothing
                // is stacked above it.
                firstIntent.putExtra("isRequestPermission", true)
                startActivity(firstIntent)
            }
            authority == rateAppPath -> {
                val settingIntent = Intent(Intent(this, SettingActivity::class.java))
                startActivities(arrayOf(firstIntent, settingIntent))
            }
            authority == shareAppPath -> {
                firstIntent.putExtra("isShowPopupShare", true)
                startActivity(firstIntent)
            }
            authority == notificationPermissionPath -> {
                startActivity(firstIntent)
            }
            authority == webPath -> {
                val url = deepLink?.getQueryParameter(linkParam) ?: ""
                // Unlike the other branches, no FirstActivity is started, so WebActivity opens
                // without the first page beneath it.
                val webIntent = WebActivity.createIntent(this, url)
                startActivity(webIntent)
            }
        }

        // Called after whichever branch ran, including no match, so this routing screen is not
        // left in the back stack.
        finish()
    }
}
