/*
 * Gathers values for a report: the install day, the Settings ANDROID_ID, the advertising ID and
 * the gclid from an install referrer. Every function but getInstallDate turns a missing value into
 * an empty string; getInstallDate lets any package-manager exception through.
 */
package com.smart.utilitty.clean

import android.content.Context
import android.net.Uri
import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The day this app was first installed, as yyyy-MM-dd.
 */
fun getInstallDate(context: Context): String {
    // firstInstallTime is in epoch milliseconds. The date is formatted in the device's default
    // time zone, so the same install can give different days on devices set to different zones.
    val installed = context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
    return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(installed))
}

/**
 * getString returns null when the setting is absent, hence the empty fallback.
 */
fun getAndroidId(context: Context): String =
    Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

/**
 * Empty when Play services is missing or the call fails (it fails on the main thread too).
 */
fun getAdvertisingId(context: Context): String {
    return try {
        // A null id is also turned into an empty string, so callers never see null.
        AdvertisingIdClient.getAdvertisingIdInfo(context).id ?: ""
    } catch (e: Exception) {
        ""
    }
}

/**
 * The gclid parameter of an install referrer such as "utm_source=google&gclid=abc", or empty.
 */
fun extractGclid(referrer: String): String = Uri.parse("?$referrer").getQueryParameter("gclid") ?: ""
