package com.smart.utilitty.clean

import android.content.Context
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import playstore.InstallReferrerService
import playstore.registerPlayStore

@RunWith(RobolectricTestRunner::class)
class ReferrerStoreTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A start of the app on a phone whose Play Store has this referrer for the install. */
    private fun startWith(referrer: String): InstallReferrerService {
        val playStore = registerPlayStore(app, referrer)
        ReferrerStore.init(app)
        shadowOf(Looper.getMainLooper()).idle()
        return playStore
    }

    @Test
    fun asksThePlayStoreOncePerInstallAndStoresTheReferrer() {
        assertEquals(1, startWith("utm_source=google&gclid=abc").asked)
        assertEquals("utm_source=google&gclid=abc", ReferrerStore.getReferrer())

        // A later start must not ask again and keeps the first referrer, even though the Play
        // Store now answers a different one.
        assertEquals(0, startWith("utm_source=other").asked)
        assertEquals("utm_source=google&gclid=abc", ReferrerStore.getReferrer())
    }

    @Test
    fun anOrganicReferrerIsAnsweredButNotStored() {
        // The organic referrer counts as answered, so the next start asks nothing, yet nothing is
        // stored and the referrer stays empty.
        assertEquals(1, startWith("utm_source=google-play&utm_medium=organic").asked)
        assertEquals("", ReferrerStore.getReferrer())

        assertEquals(0, startWith("utm_source=google").asked)
        assertEquals("", ReferrerStore.getReferrer())
    }

    @Test
    fun aFailedConnectionLeavesItUnanswered() {
        // The app started on a phone without the Play Store.
        ReferrerStore.init(app)
        shadowOf(Looper.getMainLooper()).idle()

        // The first start found no Play Store, so the query is still owed; this start asks once
        // and stores what it is told.
        assertEquals(1, startWith("utm_source=google").asked)
        assertEquals("utm_source=google", ReferrerStore.getReferrer())
    }

    @Test
    fun keepsPushTimeFcmTokenRegisteredFlagAndReferrer() {
        // -1 is the expected value before any push time has been stored.
        assertEquals(-1L, ReferrerStore.getPushTime())
        ReferrerStore.setPushTime(1_700_000_000_000L)
        assertEquals(1_700_000_000_000L, ReferrerStore.getPushTime())

        ReferrerStore.saveFcmToken("token-1")
        // Reading the preferences directly pins the file name and key under which the token must
        // be saved.
        val stored = app.getSharedPreferences(".gratis_storage", Context.MODE_PRIVATE)
        assertEquals("token-1", stored.getString("fcm_token", null))

        assertFalse(ReferrerStore.isFcmRegistered())
        ReferrerStore.setFcmRegistered(true)
        assertTrue(ReferrerStore.isFcmRegistered())

        // The referrer is empty because init never ran in this test.
        assertEquals("", ReferrerStore.getReferrer())
    }
}
