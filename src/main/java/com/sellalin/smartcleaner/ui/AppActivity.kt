/*
 * Hosts MainFragment in a single container and lets the shown fragment handle the back button
 * first.
 */
package com.sellalin.smartcleaner.ui

import android.os.Bundle
import com.smart.utilitty.clean.BaseFragment
import com.smart.utilitty.clean.InjectableActivity
import com.smart.utilitty.clean.MainFragment
import com.smart.utilitty.clean.R

class AppActivity : InjectableActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_container)
        // Runs only on first creation. After recreation the restored fragment is kept and its
        // state is not reset.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, MainFragment())
                .commitAllowingStateLoss()
        }
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        val currentFragment = fragment as? BaseFragment
        // A missing fragment, one that is not a BaseFragment, or a false result all fall back to
        // default back handling.
        if (currentFragment?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }
}
