/*
 * Robolectric tests that send a broadcast to NotificationReceiver and read back what it posted
 * through the shadow NotificationManager. broadcast adds the optional "notification" extra, sends
 * the intent and drains the main looper so the receiver has run before any assertion. text reads a
 * posted notification's body from its extras. The tests check one notification field by field,
 * including that tapping it starts WelcomeActivity, then that no extra posts nothing and that a
 * second broadcast leaves only the later one.
 */
package com.smart.utilitty.clean

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import com.sellalin.smartcleaner.system.NotificationReceiver
import com.sellalin.smartcleaner.ui.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationReceiverTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(NotificationManager::class.java)
    private val notifications = shadowOf(manager)

    private fun broadcast(text: String?) {
        val intent = Intent(app, NotificationReceiver::class.java)
        // A null text leaves the extra out entirely, which is the case postsNothingWithoutTheExtra
        // covers.
        if (text != null) intent.putExtra("notification", text)
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun text(n: Notification) = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    @Test
    fun postsANotificationThatOpensTheSplash() {
        broadcast("Storage is almost full")

        // The receiver must post under id 501; under any other id this lookup finds nothing and
        // the test fails.
        val n = notifications.getNotification(501)
        assertEquals(app.packageName, n.channelId)
        assertNotNull(manager.getNotificationChannel(app.packageName))
        assertEquals(R.mipmap.ic_launcher, n.smallIcon.resId)
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE))
        assertEquals("Storage is almost full", text(n))
        assertTrue(n.flags and Notification.FLAG_AUTO_CANCEL != 0)
        // Android 12 and later refuse a PendingIntent that states no mutability.
        assertTrue(shadowOf(n.contentIntent).isImmutable)
        n.contentIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(WelcomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun postsNothingWithoutTheExtra() {
        broadcast(null)
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun aSecondNotificationReplacesTheFirst() {
        broadcast("first")
        broadcast("second")
        // Exactly one notification must remain, holding the later text, so the second post has to
        // replace the first rather than add to it.
        assertEquals(listOf("second"), notifications.allNotifications.map(::text))
    }
}
