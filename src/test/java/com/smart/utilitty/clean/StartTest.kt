package com.smart.utilitty.clean

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.sellalin.smartcleaner.ui.AppActivity
import com.sellalin.smartcleaner.ui.WelcomeActivity
import java.io.File
import java.util.concurrent.TimeUnit
import media.MediaStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import playstore.registerPlayStore

/**
 * The start: the launcher's splash, then after 2 s the main screen. Each screen is written to
 * target/screenshots.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    @Test
    fun splashOpensTheMainScreen() {
        MediaStoreProvider.register()
        ReferrerStore.init(RuntimeEnvironment.getApplication().also { registerPlayStore(it, "utm_source=google") })
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        screenshot(welcome, "welcome")
        // idleFor moves the looper clock 2 s ahead and runs what became due, after which the
        // splash must be finishing and must have started AppActivity.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)

        assertTrue(welcome.isFinishing)
        val next = shadowOf(welcome).nextStartedActivity
        assertEquals(AppActivity::class.java.name, next.component!!.className)
        // Building AppActivity from the recorded intent starts it with exactly what the splash
        // sent.
        val app = Robolectric.buildActivity(AppActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val main = app.supportFragmentManager.findFragmentById(R.id.container)
        assertTrue(main is MainFragment)
        assertTrue(main!!.requireView().findViewById<android.view.View>(R.id.card_all_files).isShown)
        screenshot(app, "main")
    }

    @Test
    fun aSplashLeftWithinItsTwoSecondsOpensTheMainScreenOnceOnReturn() {
        val splash = Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        // Paused after 1 s, the splash must start nothing even once 3 s have passed in all.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        splash.pause()
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        assertNull(shadowOf(splash.get()).nextStartedActivity)

        splash.resume()
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        assertEquals(AppActivity::class.java.name, shadowOf(splash.get()).nextStartedActivity.component!!.className)
        // nextStartedActivity consumes the recorded start, so null here means resume brought
        // exactly one start.
        assertNull(shadowOf(splash.get()).nextStartedActivity)
    }

    private fun screenshot(activity: Activity, name: String) {
        val view = activity.window.decorView
        // The decor view has a size only once setup has laid it out; createBitmap throws on a
        // width or height of zero.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val dir = File("target/screenshots").apply { mkdirs() }
        // PNG is lossless and ignores the quality of 100; use closes the stream even if compress
        // throws.
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
