/*
 * Checks and requests storage access for a fragment. The all-files check applies from Android 11
 * and the read permission from Android 6. Both report true on older versions.
 */
package com.smart.utilitty.clean

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.fragment.app.Fragment

class StoragePermission(val fragment: Fragment) {

    companion object {
        /**
         * Below API 30 this special access does not exist, so it reports true.
         */
        fun hasAllFilesAccess(): Boolean {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Environment.isExternalStorageManager()
            } else {
                true
            }
        }
    }

    fun hasReadPermission(): Boolean {
        // From API 23 the read permission is granted at runtime; earlier it comes at install time,
        // hence true.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fragment.requireContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    /**
     * Opens the all-files access settings screen. The result returns to the fragment's
     * onActivityResult with request code 609, and this settings action exists only from API 30.
     */
    fun requestAllFilesAccess() {
        fragment.startActivityForResult(
            Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION),
            609
        )
    }
}
