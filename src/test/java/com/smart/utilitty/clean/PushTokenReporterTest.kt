/*
 * Robolectric tests for PushTokenReporter against a local PushApiServer, started before each test
 * on the port taken from R.string.api with the app's AES key and stopped afterwards. installedWith
 * gives the device a Play Store referrer and lets ReferrerStore fetch it. report presets the
 * registered flag, sends a token and polls until the flag changes. sentFields splits the one
 * decrypted report the server accepted into decoded fields for comparison.
 */
package com.smart.utilitty.clean

import android.os.Build
import android.os.Looper
import android.provider.Settings
import apiserver.PushApiServer
import java.net.URLDecoder
import java.time.Instant
import java.time.ZoneId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import playstore.registerPlayStore

@RunWith(RobolectricTestRunner::class)
class PushTokenReporterTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: PushApiServer

    @Before
    fun startServer() {
        // R.string.api is localhost:<port>/ on this machine.
        val port = app.getString(R.string.api).substringAfter(":").trimEnd('/').toInt()
        server = PushApiServer.start(port, "target/stub-tls/server.p12", app.getString(R.string.aes_key))
    }

    @After
    fun stopServer() = server.stop()

    private fun installedWith(referrer: String) {
        registerPlayStore(app, referrer)
        ReferrerStore.init(app)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Reports the token and waits (10 s at most) for the answer to change the flag. */
    private fun report(token: String, registeredBefore: Boolean): Boolean {
        ReferrerStore.setFcmRegistered(registeredBefore)
        PushTokenReporter.reportPushToken(app, token)
        // Each round drains the main looper and stops once the flag differs from its preset value;
        // if nothing changes it, the unchanged flag is returned after about 100 rounds of 100 ms.
        for (i in 1..100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ReferrerStore.isFcmRegistered() != registeredBefore) break
            Thread.sleep(100)
        }
        return ReferrerStore.isFcmRegistered()
    }

    private fun sentFields(): Map<String, String> {
        // single() fails the test unless the server accepted exactly one report.
        val sent = server.reports().single()
        assertTrue(sent.startsWith("\nmetric=PushToken&value=1&"))
        // Values arrive URL-encoded, so the split on & comes before decoding:
        // referrer=utm_source%3Dgoogle%26gclid%3Dabc decodes back to utm_source=google&gclid=abc.
        return sent.substringAfter("value=1&").split("&")
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
    }

    @Test
    fun reportsTheEncryptedTokenAndMarksItRegistered() {
        installedWith("utm_source=google&gclid=abc")
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        val installed = 1_700_000_000_000L
        // Setting the install time lets the expected cohort be computed here as its local date in
        // the default zone.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).firstInstallTime = installed

        assertTrue(report("tok=1/2", false))
        // The whole map must match, so an extra or missing field fails; gclid is expected to be
        // the value taken from the referrer.
        assertEquals(mapOf(
            "firebasetoken" to "tok=1/2",
            "cohort" to Instant.ofEpochMilli(installed).atZone(ZoneId.systemDefault()).toLocalDate().toString(),
            "type" to "Token",
            "packagename" to app.packageName,
            "manufacturer" to Build.MANUFACTURER,
            "devicemodel" to Build.MODEL,
            "deviceid" to "a1b2c3",
            "version" to "2.4",
            "AndroidVersion" to Build.VERSION.RELEASE,
            "Rdid" to "",
            "referrer" to "utm_source=google&gclid=abc",
            "gclid" to "abc"), sentFields())
    }

    @Test
    fun aReferrerWithoutGclidSendsAnEmptyOne() {
        installedWith("utm_source=google")

        assertTrue(report("tok", false))
        assertEquals("", sentFields()["gclid"])
    }

    @Test
    fun aRefusedOrFailedCallLeavesItUnregistered() {
        // Presetting true makes the poll end as soon as the flag is cleared; the test expects a
        // refused or failed call to set it to false.
        assertFalse(report("", true)) // no token: the server answers 400
        server.stop()
        assertFalse(report("tok", true)) // nothing listens any more
    }
}
