/*
 * Builds up to ten AppEntry items from a random pick of installed user apps. It uses the same
 * filter as CacheCleaner and also excludes packages starting with com.facebook.
 */
package com.smart.utilitty.clean

import android.content.pm.ApplicationInfo
import java.io.File

class InstalledAppsLoader(private val checker: SignatureChecker) {

    /**
     * function to get the list of installed the application
     * by elimination the application of facebook
     * and system signature
     */
    suspend fun load(): List<AppEntry> {
        val pm = checker.context.packageManager
        val appList = pm.getInstalledApplications(0)
        val userApps = appList.filter { it.packageName != checker.context.packageName
                && (it.flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) <= 0
                && !checker.isSignedBySystem(it.packageName)
                && !it.packageName.startsWith("com.facebook")}
        // shuffled().take(10) gives a different random subset on each call, and returns every
        // match when there are fewer than ten. Size is the APK file length in bytes from
        // sourceDir, and the label is left empty.
        return userApps.shuffled().take(10).map {
            AppEntry(
                it.packageName,
                "",
                File(it.sourceDir).length(),
                checker.context.packageManager.getApplicationIcon(it.packageName)
            )
        }
    }

}
