/*
 * Deletes the cache folder under external-storage Android/data/<package> for every installed app
 * other than this one that is neither a system app nor signed like the platform. SignatureChecker
 * supplies the context and the signature test.
 */
package com.smart.utilitty.clean

import android.content.pm.ApplicationInfo
import android.os.Environment
import java.io.File

class CacheCleaner(private val checker: SignatureChecker) {

    /**
     * Deletes the "cache" entries under Android/data of installed
     * non-system apps that are not signed with the system signature
     */
    suspend fun clean() {
        val pm = checker.context.packageManager
        val appList = pm.getInstalledApplications(0)
        // The masked flags are zero only when neither system flag is set. Because &&
        // short-circuits, system and updated system apps are dropped before the costlier signature
        // lookup runs.
        val userApps = appList.filter { it.packageName != checker.context.packageName
                && (it.flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) <= 0
                && !checker.isSignedBySystem(it.packageName) }
        for (application in userApps) {
            val str = "Android/data/" + application.packageName
            val externalStorage = Environment.getExternalStorageDirectory()
            val file = File(externalStorage.absolutePath + "/" + str)
            if (file.exists()) {
                val listFiles = file.listFiles()
                if (listFiles != null) {
                    for (file2 in listFiles) {
                        // Only direct children named exactly cache are removed; sibling folders
                        // are left untouched.
                        if (file2.name == "cache") {
                            try {
                                file2.deleteRecursively()
                            } catch (e: Exception) {
                            }

                        }
                    }
                }
            }
        }
    }


}
