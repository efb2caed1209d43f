/*
 * Chooses the first screen at launch. If the "is_accepted_root" flag is already set, it goes
 * straight to the splash screen. Otherwise it checks the device with RootBeer: a rooted device
 * gets RootedActivity, and a non-rooted one sets the flag and opens the splash. Every path
 * finishes this activity, so it leaves the back stack.
 */
package leg.bc.learnenglishgrammar.activity

import android.content.Intent
import android.os.Bundle

import app.core.PrefsHelper
import com.scottyab.rootbeer.RootBeer

class PreSplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val isAcceptedRooted = PrefsHelper.getBoolean(this, "is_accepted_root", false)

        if (isAcceptedRooted) {
            openSplashScreen()
        } else {
            checkRootStatus()
        }

    }

    private fun checkRootStatus() {

        val isDeviceRooted = RootBeer(this).isRooted()
        if (isDeviceRooted) {
            openRootedNotice()
        } else {
            PrefsHelper.putBoolean(
                this,
                "is_accepted_root",
                true
            )
            openSplashScreen()
        }
    }

    private fun openRootedNotice() {
        val intent = Intent(this, RootedActivity::class.java)
        startActivity(intent)
        finish()
    }

    private fun openSplashScreen() {
        // Extras from the intent that launched this activity are copied onto the splash intent.
        val intent =
            Intent(this, SplashScreenActivity::class.java).putExtras(getIntent())
        startActivity(intent)
        finish()
    }

}
