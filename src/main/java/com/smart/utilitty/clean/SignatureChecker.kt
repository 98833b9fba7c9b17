/*
 * Holds the Context shared by InstalledAppsLoader and CacheCleaner and builds a new one of each
 * per call. It also decides whether a package shares the platform's signing certificate.
 */
package com.smart.utilitty.clean

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager

class SignatureChecker(val context: Context) {

    suspend fun loadApps(): List<AppEntry> = InstalledAppsLoader(this).load()

    suspend fun cleanCache() = CacheCleaner(this).clean()

    @SuppressLint("PackageManagerGetSignatures")
    fun isSignedBySystem(packageName: String): Boolean {
        return try {
            var isSign = false
            val packageManager = context.packageManager
            val packageInfo =
                packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            val sys = packageManager.getPackageInfo("android", PackageManager.GET_SIGNATURES)
            packageInfo?.signatures?.let {
                // Only the first signature of each package is compared with the android package's;
                // a null signatures array leaves isSign false.
                if (sys.signatures[0] == packageInfo.signatures[0]) {
                    isSign = true
                }
            }
            isSign
        } catch (e: PackageManager.NameNotFoundException) {
            // An unknown or uninstalled package name counts as not system-signed.
            false
        }
    }
}
