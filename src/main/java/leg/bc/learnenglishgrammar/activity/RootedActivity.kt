/*
 * Shows the rooted-device notice. Pressing OK sets the same "is_accepted_root" flag that
 * PreSplashActivity reads, so later launches skip the root check. It then opens the splash screen
 * and finishes.
 */
package leg.bc.learnenglishgrammar.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import bc.leg.us.R

import app.core.PrefsHelper
import app.res.ViewIds

class RootedActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rooted_notice)

        findViewById<Button>(ViewIds.rooted_ok_button).setOnClickListener {
            PrefsHelper.putBoolean(
                this,
                "is_accepted_root",
                true
            )

            // Unlike PreSplashActivity's route, this intent carries no extras from the launch
            // intent.
            val intent = Intent(this, SplashScreenActivity::class.java)
            startActivity(intent)

            finish()
        }

    }

}
