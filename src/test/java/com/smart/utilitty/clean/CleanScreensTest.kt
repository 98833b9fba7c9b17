/*
 * Runs AppActivity's four clean screens under Robolectric. Each test installs packages with an APK
 * file and a cache folder, opens a screen by clicking a row of the main action list, presses Start
 * and then moves the paused clock in 20 ms frames until the progress bar is full. The tests check
 * the final animation states, the sizes or app counts shown, which cache folders were deleted and
 * which package the activity manager was told to stop. One test also checks that destroying the
 * activity in the middle of a clean throws nothing. The controller, screen and paused
 * choreographer carry over between open calls within one test.
 */
package com.smart.utilitty.clean

import android.Manifest
import android.app.ActivityManager
import android.content.pm.ApplicationInfo
import android.content.pm.ApplicationInfo.FLAG_SYSTEM
import android.content.pm.ApplicationInfo.FLAG_UPDATED_SYSTEM_APP
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.os.Looper
import android.text.format.Formatter
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sellalin.smartcleaner.ui.AppActivity
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowEnvironment

/**
 * The clean screens, opened from the main screen's action list. Apps come from the package manager
 * shadow, each with a cache folder that holds a file; the activity manager shadow keeps the last
 * package whose processes were stopped.
 */
@RunWith(RobolectricTestRunner::class)
class CleanScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built again only when it is missing or destroyed, so screens opened one after another in a
     * test share one activity.
     */
    private lateinit var controller: ActivityController<AppActivity>
    private val activity get() = controller.get()
    /**
     * Root view of the fragment in R.id.container, set by open. find and text look up views only
     * inside it.
     */
    private lateinit var screen: View

    /**
     * Sets the APK file to exactly apkBytes, so code that sizes an app by its sourceDir sees that
     * many bytes. The icon is a ColorDrawable whose color is the package name's hash, so icons in
     * the list or animation can be traced back to their packages.
     */
    private fun install(pkg: String, flags: Int = 0, signature: String? = null, apkBytes: Long = 2_000_000) {
        val apk = File(app.filesDir, "$pkg.apk").apply { RandomAccessFile(this, "rw").use { it.setLength(apkBytes) } }
        shadowOf(app.packageManager).run {
            installPackage(PackageInfo().also {
                it.packageName = pkg
                // A null signature leaves the package with no signatures. Packages given the same
                // signature string as "android" count as system-signed in the tests below.
                it.signatures = signature?.let { s -> arrayOf(Signature(s)) }
                it.applicationInfo = ApplicationInfo().also { a -> a.packageName = pkg; a.flags = flags; a.sourceDir = apk.path }
            })
            setApplicationIcon(pkg, ColorDrawable(pkg.hashCode()))
        }
        // Every installed package gets a cache file, so a test can tell per package whether a
        // clean removed that folder.
        fillCache(pkg)
    }

    /** The platform ("android"), a system, an updated-system, a system-signed and a Facebook app. */
    private fun installSystemSignedAndFacebookApps() {
        // Each package meets one exclusion rule: the platform package, each of the two system
        // flags, a signature equal to the platform's, and the last one, which is left out by its
        // package name.
        install("android", FLAG_SYSTEM, "0a0b")
        install("x.system", FLAG_SYSTEM)
        install("x.updated", FLAG_UPDATED_SYSTEM_APP)
        install("x.signed", 0, "0a0b")
        install("com.facebook.orca")
    }

    /**
     * The file is nested one folder deep, so a clean has to remove a whole tree. Whether the cache
     * folder still exists afterwards shows whether the clean touched it.
     */
    private fun fillCache(pkg: String) = File(cache(pkg), "img/1").run { parentFile!!.mkdirs(); writeText("x") }
    /**
     * The app-specific external cache path; one test puts a files folder next to it to check that
     * only cache is removed.
     */
    private fun cache(pkg: String) = File(Environment.getExternalStorageDirectory(), "Android/data/$pkg/cache")
    // A paused choreographer draws one frame each time the clock moves, so time moves in frames.
    private fun idle(ms: Long) = repeat((ms / 20).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS) }
    /**
     * Casts to whatever view type the caller expects, so a wrong id fails with a class cast at the
     * call site.
     */
    private fun <T : View> find(id: Int): T = screen.findViewById(id)
    private fun text(id: Int) = find<TextView>(id).text.toString()
    /**
     * Null when the ImageView has no drawable; otherwise the hash color that install gave the
     * package.
     */
    private fun icon(view: View) = ((view as ImageView).drawable as ColorDrawable?)?.color
    /**
     * Reads only the rows attached to the list, not every adapter item. The set ignores their
     * order and any repeats.
     */
    private fun stripIcons() = find<RecyclerView>(R.id.apps_list).run { (0 until childCount).map { icon(getChildAt(it)) }.toSet() }
    /**
     * The shadow keeps only the latest package passed to killBackgroundProcesses, or null if none
     * was.
     */
    private fun killed() = shadowOf(app.getSystemService(ActivityManager::class.java)).backgroundPackage
    /**
     * The fragment now in the container, used to tell which screen is showing.
     */
    private fun current() = activity.supportFragmentManager.findFragmentById(R.id.container)

    /** Taps the main screen's action row: 0 Increase space, 1 Free up RAM, 2 Clear cache, 3 Extend battery. */
    private fun open(row: Int, ms: Long = 200) {
        // On the first call, or after a test destroyed the activity, this sets up permission and
        // storage and builds a fresh activity.
        if (!::controller.isInitialized || activity.isDestroyed) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
            // Environment.isExternalStorageManager() reads the first external dir, which Robolectric lacks.
            ShadowEnvironment.addExternalDir("external")
            // A frame left waiting on the paused choreographer has to run before the next layout.
            ShadowChoreographer.setPaused(false)
            idle(20)
            // setup() takes the activity through create, start, resume and visible. The idle that
            // follows drains the main looper, so the main fragment and its action list are laid
            // out before a row is clicked.
            controller = Robolectric.buildActivity(AppActivity::class.java).setup()
            shadowOf(Looper.getMainLooper()).idle()
            // From here on, animations advance only as the tests idle the clock.
            ShadowChoreographer.setPaused(true)
        }
        // A ViewHolder exists only for rows the list has laid out, hence the non-null assertion.
        // performClick runs the row's click listener as a tap would.
        activity.findViewById<RecyclerView>(R.id.actions_list).findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        // The default 200 ms lets the fragment transaction and the first preview frames run.
        // increaseSpace passes 20 so that it finds the preview at its start position.
        idle(ms)
        // Must run after the idle, because the new fragment's view exists only once the
        // transaction has executed.
        screen = current()!!.requireView()
    }

    /**
     * Taps Start and idles in 100 ms steps until the progress is full, calling [running] at each step
     * while the progress shows; then lets the finish play. Returns how long the progress ran.
     */
    private fun runClean(running: () -> Unit = {}): Long {
        find<View>(R.id.btn_start).performClick()
        val bar = find<ProgressBar>(R.id.clean_progress)
        // t counts idled milliseconds. shown keeps the last step at which the bar was still
        // hidden, so t - shown is how long the bar was visible before it filled. For example,
        // hidden through 200 ms and full at 6200 gives 6000.
        var t = 0L
        var shown = 0L
        do {
            idle(100)
            t += 100
            // running is called only while the bar is visible and below 100, so checks inside it
            // always see a clean in progress.
            if (bar.visibility != View.VISIBLE) shown = t else if (bar.progress < 100) running()
        } while (bar.progress < 100 && t < 20_000)
        // Lets the animations that follow a full bar finish before the caller asserts on end
        // states.
        idle(3000)
        return t - shown
    }

    @Test
    fun increaseSpaceRunsFromStartToResult() {
        // Only 20 ms are idled, so the preview is still at its starting offset.
        open(0, 20)
        val fragment = current()
        val preview = find<View>(R.id.preview_container)
        val height = app.resources.displayMetrics.heightPixels.toFloat()
        // The preview starts one display height below its place and must reach 0 within the next
        // second.
        assertEquals(height, preview.translationY)
        idle(1000)
        assertEquals(0f, preview.translationY)

        val vortex = find<View>(R.id.iv_vortex)
        // Back is pressed at every step of the clean. The screen must stay, and the vortex must
        // already be at full scale and turning.
        val took = runClean {
            activity.onBackPressed()
            assertEquals(1f, vortex.scaleX)
            assertTrue(vortex.rotation > 0f)
        }
        assertSame(fragment, current())
        // The progress must run for about 6 s. The 250 ms tolerance covers the 100 ms step size.
        assertEquals(6000.0, took.toDouble(), 250.0)
        // Once the clean is done the preview is hidden and moved back to its off-screen offset.
        assertEquals(View.GONE, preview.visibility)
        assertEquals(height, preview.translationY)
        // Each of the four items has shrunk to 0 and sits at the point x + pivotX, y + pivotY of
        // the vortex.
        for (id in listOf(R.id.iv_clean_ads, R.id.iv_clean_apk, R.id.iv_clean_dir, R.id.iv_clean_log)) {
            val item = find<View>(id)
            assertEquals(0f, item.scaleX)
            assertEquals(vortex.x + vortex.pivotX, item.x)
            assertEquals(vortex.y + vortex.pivotY, item.y)
        }
        assertEquals(0f, vortex.scaleX)
        assertEquals(View.INVISIBLE, find<View>(R.id.clean_progress).visibility)
        val size = find<View>(R.id.clean_size_container)
        assertEquals(1f, size.alpha)
        // 120 dp in pixels, rounded; at density 1.0 that is 120.
        assertEquals((120 * app.resources.displayMetrics.density).roundToInt().toFloat(), size.y)
        val close = find<View>(R.id.btn_close)
        assertEquals(View.VISIBLE, close.visibility)
        assertEquals(1f, close.alpha)

        // Close must lead back to the main screen.
        close.performClick()
        idle(100)
        assertTrue(current() is MainFragment)
    }

    @Test
    fun clearCacheDeletesCachesWhileTheSizeCountsUp() {
        // 3,000,000 bytes plus the default 2,000,000 give the 5,000,000 total that the title
        // shows.
        install("a.game", apkBytes = 3_000_000)
        install("b.chat")
        open(2)
        val icons = setOf("a.game".hashCode(), "b.chat".hashCode())
        assertEquals(icons, stripIcons())
        // Each app counts with the size of its installed package.
        val total = text(R.id.toolbar_title)
        assertEquals(Formatter.formatFileSize(app, 5_000_000), total)

        // The icon inside the overlay must pass through every app's icon while their caches are
        // cleared.
        val animIcon = find<View>(R.id.overlay_container).findViewById<View>(R.id.iv_app_icon)
        val cycled = mutableSetOf<Int?>()
        val titles = mutableListOf<String>()
        runClean {
            cycled += icon(animIcon)
            titles += text(R.id.result_title)
        }
        // Both apps' cache folders are gone once the clean finishes.
        assertFalse(cache("a.game").exists() || cache("b.chat").exists())
        assertEquals(icons, cycled)
        // The counter starts at "0 B", shows more than ten distinct values and ends at the full
        // total in the title.
        assertEquals("0 B", titles.first())
        assertTrue(titles.distinct().size > 10)
        assertEquals(total, text(R.id.result_title))
        // The overlay icon has faded out by the end.
        assertEquals(0f, animIcon.alpha)
        // A cache clean stops no processes.
        assertNull(killed())
    }

    @Test
    fun closingTheAppMidCleanCrashesNothing() {
        // Increase space while it slides, grows the vortex, counts, shrinks it and fades out; then
        // Free up RAM while it counts, shrinks and fades out.
        for ((row, ms) in listOf(0 to 300L, 0 to 1000L, 0 to 4000L, 0 to 8000L, 0 to 8750L, 1 to 4000L, 1 to 7000L, 1 to 7750L)) {
            // The previous round destroyed the activity, so open builds a new one each time.
            open(row)
            find<View>(R.id.btn_start).performClick()
            idle(ms)
            // Tears the activity down in the middle of a clean. The 3000 ms idle after it lets any
            // queued animator or delayed callback run against the destroyed views; the test passes
            // if none throws.
            controller.pause().stop().destroy()
            idle(3000)
        }
    }

    @Test
    fun freeUpRamStopsTheBackgroundApps() {
        install("a.game")
        open(1)
        runClean()
        // A RAM clean stops the background app but leaves its cache, and the close button ends
        // fully faded in.
        assertEquals("a.game", killed())
        assertTrue(cache("a.game").exists())
        assertEquals(1f, find<View>(R.id.btn_close).alpha)
    }

    @Test
    fun eachScreenShowsItsOwnTextsAndIcon() {
        listOf(
            listOf(R.string.clean_subtitle_storage, R.string.clean_anim_subtitle_storage, R.string.btn_start_clean_storage, R.drawable.allfiles),
            listOf(R.string.clean_subtitle_ram, R.string.clean_anim_subtitle_ram, R.string.btn_start_clean_ram, R.drawable.ram),
            listOf(R.string.clean_subtitle_cache, R.string.clean_anim_subtitle_cache, R.string.btn_start_clean_cache, R.drawable.cache),
            listOf(R.string.clean_subtitle_battery, R.string.clean_anim_subtitle_battery, R.string.btn_start_clean_battery, R.drawable.battery)
        ).forEachIndexed { row, res ->
            open(row)
            // The title, subtitle and Start label come from the first three string resources, in
            // that order. The fourth entry is the drawable that the screen's icon was inflated
            // from.
            assertEquals(res.take(3).map { app.getString(it) }, listOf(R.id.preview_title, R.id.preview_subtitle, R.id.btn_start).map { text(it) })
            assertEquals(res[3], shadowOf(find<ImageView>(R.id.clean_icon).drawable).createdFromResId)
            // Before Start, Back closes the screen.
            activity.onBackPressed()
            idle(100)
            // Before Start, Back returns to the main screen.
            assertTrue(current() is MainFragment)
        }
    }

    @Test
    fun listLeavesOutThisSystemSignedAndFacebookAppsAndHoldsTen() {
        installSystemSignedAndFacebookApps()
        // a.game has a signature of its own, so only a signature equal to the platform's excludes
        // an app.
        install("a.game", 0, "0c0d")
        install("b.chat")
        open(2)
        // Robolectric installs this app too, with neither system flag.
        assertEquals(setOf("a.game".hashCode(), "b.chat".hashCode()), stripIcons())

        // Back keeps the activity alive, so the next open reuses it. The ten new apps plus a.game
        // and b.chat make twelve eligible apps, and the list must stop at ten.
        activity.onBackPressed()
        (1..10).forEach { install("app$it") }
        open(2)
        // itemCount reads the adapter rather than the laid-out rows, so the cap is checked even
        // beyond what fits on screen.
        assertEquals(10, find<RecyclerView>(R.id.apps_list).adapter!!.itemCount)
    }

    @Test
    fun cacheIsClearedOnlyForAppsNeitherSystemNorSystemSigned() {
        installSystemSignedAndFacebookApps()
        install("a.game")
        // The app under test gets a cache file too, to show that its own cache is never cleared.
        fillCache(app.packageName)
        // A files folder next to a.game's cache, which must survive the clean.
        val files = File(cache("a.game").parentFile, "files").apply { mkdirs() }
        open(2)
        runClean()
        // Unlike the list, CacheCleaner leaves com.facebook apps in.
        val kept = listOf("a.game", "com.facebook.orca", "x.system", "x.updated", "x.signed", app.packageName)
            .map { cache(it).exists() }
        // Follows the order of the list above: only the first two caches are removed, while the
        // system, updated-system, system-signed and own caches stay.
        assertEquals(listOf(false, false, true, true, true, true), kept)
        assertTrue(files.exists())
    }

    @Test
    fun ramStopsNeitherThisNorSystemNorFacebookApps() {
        install("x.system", FLAG_SYSTEM)
        install("x.updated", FLAG_UPDATED_SYSTEM_APP)
        install("com.facebook.orca")
        open(1)
        runClean()
        // None of the three apps is eligible, so no package is stopped at all.
        assertNull(killed())
    }

    @Test
    fun batteryCountsAppsNotBytesAndStopsThem() {
        install("a.game")
        install("b.chat")
        install("c.maps")
        open(3)
        // The title shows the number of eligible apps, here 3, not a size.
        assertEquals("3", text(R.id.toolbar_title))
        val titles = mutableListOf<String>()
        runClean { titles += text(R.id.result_title) }
        // The counter steps through 0, 1 and 2 during the run and ends at 3. c.maps is the last
        // package stopped, because the shadow keeps only the latest.
        assertEquals(listOf("0", "1", "2"), titles.distinct())
        assertEquals("3", text(R.id.result_title))
        assertEquals("c.maps", killed())
    }
}
