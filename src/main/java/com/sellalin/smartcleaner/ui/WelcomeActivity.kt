/*
 * Shows a welcome screen and opens AppActivity two seconds after each resume. It then finishes
 * itself so that back does not return here.
 */
package com.sellalin.smartcleaner.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.smart.utilitty.clean.R

class WelcomeActivity : AppCompatActivity() {

    private val handler = Handler(Looper.getMainLooper())

    companion object {
        private fun navigateToApp(activity: WelcomeActivity) {
            activity.startActivity(Intent(activity, AppActivity::class.java))
            activity.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.welcome)
    }

    override fun onResume() {
        super.onResume()
        val activity: WelcomeActivity = this
        // Pausing before the 2000 ms delay ends cancels the open, so the app is not launched while
        // this screen is in the background.
        handler.postDelayed({ navigateToApp(activity) }, 2000L)
    }

    override fun onPause() {
        super.onPause()
        // The open is posted again on the next resume.
        handler.removeCallbacksAndMessages(null)
    }
}
