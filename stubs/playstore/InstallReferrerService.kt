// Stand-in for the Play Store (package com.android.vending) on a phone: its install-referrer
// service, which the installreferrer library binds to and asks for the referrer of this install.
// It answers the referrer it was given. registerPlayStore makes Robolectric's device have it.
package playstore

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Bundle
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import org.robolectric.Shadows.shadowOf

const val PLAY_STORE = "com.android.vending"
const val REFERRER_ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"
val REFERRER_SERVICE = ComponentName(PLAY_STORE, "com.google.android.finsky.externalreferrer.GetInstallReferrerService")

/** The service's one call: the request names the asking package; the answer holds its referrer. */
class InstallReferrerService(private val referrer: String) : IGetInstallReferrerService.Stub() {
    var asked = 0
        private set

    // Ignores the request and answers its fixed referrer to any caller, with a click time one
    // minute before now; the Play Store answers what it recorded for the requesting package's
    // install.
    override fun c(request: Bundle): Bundle {
        asked++
        return Bundle().apply {
            putString("install_referrer", referrer)
            putLong("referrer_click_timestamp_seconds", System.currentTimeMillis() / 1000 - 60)
            putLong("install_begin_timestamp_seconds", System.currentTimeMillis() / 1000)
        }
    }
}

/**
 * Installs the Play Store stand-in (a version the library accepts: 8.3.73, versionCode 80837300)
 * with its referrer service and the action it serves, and binds that service's intent to a new
 * InstallReferrerService.
 */
fun registerPlayStore(context: Context, referrer: String): InstallReferrerService {
    val app = context.applicationContext as Application
    val packages = shadowOf(app.packageManager)
    @Suppress("DEPRECATION")
    packages.installPackage(PackageInfo().apply { packageName = PLAY_STORE; versionCode = 80837300 })
    packages.addServiceIfNotPresent(REFERRER_SERVICE)
    packages.addIntentFilterForService(REFERRER_SERVICE, IntentFilter(REFERRER_ACTION))
    val service = InstallReferrerService(referrer)
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        Intent(REFERRER_ACTION).setComponent(REFERRER_SERVICE), REFERRER_SERVICE, service)
    return service
}
