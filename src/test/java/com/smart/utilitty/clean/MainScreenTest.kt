/*
 * Tests the main screen of AppActivity on a fixed device: StatFs values for the root and external
 * storage, 8 GiB of memory, a battery at 57% and a MediaStore provider. They check the action-row
 * labels derived from those numbers, and the two-step access flow of READ_EXTERNAL_STORAGE through
 * the permission activity, then all-files access in Settings. They also cover the category sizes
 * summed from media rows, card selection, the list and grid toggle, and navigation to each clean
 * screen.
 */
package com.smart.utilitty.clean

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.AppOpsManager
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.BatteryManager
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.text.format.Formatter
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellalin.smartcleaner.ui.AppActivity
import java.time.Duration
import media.MediaStoreProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs

/**
 * One binary gigabyte, 1,073,741,824 bytes.
 */
private const val GIB = 1024L * 1024 * 1024

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun device() {
        // 4 GiB of the root partition and 8.25 of 60 GiB external storage used: 12.25 of 64 GiB.
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 1_048_576, 0, 0)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 15_728_640, 13_565_952, 13_565_952)
        // A mounted state and a registered external dir are what let the storage code read
        // external storage at all.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowEnvironment.addExternalDir("sdcard")
        // 8 GiB total and 3 GiB available give the "5.0 / 8.0GB" shown in the RAM row.
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 8 * GIB; availMem = 3 * GIB })
        // A capacity of 57 appears as "57%" in the battery row.
        shadowOf(app.getSystemService(BatteryManager::class.java))
            .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57)
        // Registers the MediaStore provider, so the inserts made by addMedia reach a real content
        // provider.
        MediaStoreProvider.register()
    }

    /**
     * Changes the shadow's permission state, which is what checkSelfPermission reads later.
     */
    private fun grantRead() = shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)

    // Robolectric allows every app op until told otherwise.
    private fun setAllFiles(mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, mode)

    /**
     * Each row carries a path and a size in bytes, which the scan adds up per media type.
     */
    private fun addMedia(uri: Uri, path: String, size: Long) {
        app.contentResolver.insert(uri, ContentValues().apply { put("_data", path); put("_size", size) })
    }

    /**
     * One second of main-looper time lets the scan and the UI updates queued at start finish.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * setup() takes the activity to resumed, and the idle then lets the scan results reach the
     * views.
     */
    private fun start(): AppActivity =
        Robolectric.buildActivity(AppActivity::class.java).setup().get().also { idle() }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Measures the list 480 px wide with an unspecified height, so every row becomes a child even
     * though the activity window was never laid out.
     */
    private fun Activity.rows(): List<View> {
        val list = findViewById<RecyclerView>(R.id.actions_list)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0)
        list.layout(0, 0, 480, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * The same lookup as Activity.text, but scoped to one row so that the rows' repeated ids are
     * told apart.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Taps the grant button and answers the READ_EXTERNAL_STORAGE request as the system would.
     */
    private fun askRead(activity: Activity, result: Int) {
        // The tap starts the platform permission-request activity. The test checks the requested
        // names, then feeds back the result extras the AndroidX permission contracts read.
        activity.findViewById<View>(R.id.grant_access).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        val permissions = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")
        assertArrayEquals(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), permissions)
        // The shadow grant has to change too, because later permission checks read it and not the
        // intent's result.
        if (result == PackageManager.PERMISSION_GRANTED) grantRead()
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent(request.intent)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result)))
        idle()
    }

    @Test
    fun deviceSummaryFillsTheActionRows() {
        // With read granted and all-files access left at Robolectric's allowed default, the scan
        // starts at once.
        grantRead()
        val rows = start().rows()
        assertEquals(
            listOf("Increase space", "Free up RAM", "Clear  cache", "Extend battery life"),
            rows.map { it.text(R.id.txt_title) })
        // 12.25 GiB prints as 12.3, RAM used is 8 - 3 = 5.0, the cache row shows no size and the
        // battery row shows its capacity.
        assertEquals(listOf("12.3 / 64.0GB", "5.0 / 8.0GB", "", "57%"), rows.map { it.text(R.id.txt_size) })
    }

    @Test
    fun accessIsAskedForReadThenAllFilesThenTheScanStarts() {
        // With the all-files op ignored, a read grant alone is not enough, so the panel stays
        // until both are given.
        setAllFiles(AppOpsManager.MODE_IGNORED)
        val activity = start()
        val panel = activity.findViewById<View>(R.id.no_access_panel)
        assertEquals(View.VISIBLE, panel.visibility)
        // No adapter means the action list is not filled before access is given.
        assertNull(activity.findViewById<RecyclerView>(R.id.actions_list).adapter)
        // The StatFs summary is filled even without access.
        assertEquals("12.3 / 64.0GB", activity.text(R.id.selected_size))

        // Denied: nothing more is asked.
        askRead(activity, PackageManager.PERMISSION_DENIED)
        // After a denial no further activity is started.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult())
        // A granted read leads straight on to the Settings screen for all-files access.
        askRead(activity, PackageManager.PERMISSION_GRANTED)
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, settings.intent.action)
        // Coming back without all-files access leaves the panel.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals(View.VISIBLE, panel.visibility)

        // A second tap starts another activity for result. All-files access is allowed before the
        // result returns, so the scan starts and the panel hides.
        activity.findViewById<View>(R.id.grant_access).performClick()
        val again = shadowOf(activity).nextStartedActivityForResult
        setAllFiles(AppOpsManager.MODE_ALLOWED)
        shadowOf(activity).receiveResult(again.intent, Activity.RESULT_OK, null)
        idle()
        assertEquals(View.GONE, panel.visibility)
        assertNotNull(activity.findViewById<RecyclerView>(R.id.actions_list).adapter)
    }

    @Test
    fun scanShowsEachMediaSizeThenAllFiles() {
        addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/Movies/a.mp4", 3_000_000)
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/b.jpg", 2_000_000)
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/c.png", 500_000)
        addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/Music/d.mp3", 4_000_000)
        val files = MediaStore.Files.getContentUri("external")
        addMedia(files, "/sdcard/Documents/e.pdf", 700_000)
        addMedia(files, "/sdcard/Download/f.js", 200_000)
        addMedia(files, "/sdcard/Download/g.zip", 9_000_000)
        grantRead()
        val activity = start()

        fun size(bytes: Long) = Formatter.formatFileSize(activity, bytes)
        assertEquals(size(3_000_000), activity.text(R.id.size_video))
        // Photos add up both images: 2,000,000 + 500,000.
        assertEquals(size(2_500_000), activity.text(R.id.size_photo))
        assertEquals(size(4_000_000), activity.text(R.id.size_audio))
        // Documents count e.pdf and f.js, 700,000 + 200,000. g.zip is not among them.
        assertEquals(size(900_000), activity.text(R.id.size_documents))
        // All files shows the used space from StatFs, 12.25 GiB, not the sum of the media rows.
        val used = 12 * GIB + GIB / 4
        assertEquals(size(used), activity.text(R.id.size_all_files))
        // 12.25 of 64 GiB is 19.14%, shown as 19.
        assertEquals("19", activity.text(R.id.selected_percent))
        assertEquals(Formatter.formatShortFileSize(activity, used) + "/" + size(64 * GIB), activity.text(R.id.selected_size))
    }

    @Test
    fun aCardShowsItsShareOfStorageAndATapOnTheSelectedOneDoesNothing() {
        // One 16 GiB audio row gives 16 / 64 = 25%.
        addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/Music/a.flac", 16 * GIB)
        grantRead()
        val activity = start()
        val audio = activity.findViewById<View>(R.id.card_audio)

        audio.performClick()
        // Selecting a card clears the selection of every other card.
        assertTrue(audio.isSelected)
        assertEquals(listOf(R.id.card_audio), listOf(R.id.card_all_files, R.id.card_audio, R.id.card_documents, R.id.card_photo, R.id.card_video)
            .filter { activity.findViewById<View>(it).isSelected })
        assertEquals("25", activity.text(R.id.selected_percent))
        val label = Formatter.formatShortFileSize(activity, 16 * GIB) + "/" + Formatter.formatFileSize(activity, 64 * GIB)
        assertEquals(label, activity.text(R.id.selected_size))

        // Overwrites the label to detect whether a tap on the card that is already selected
        // recomputes it; it must not.
        activity.findViewById<TextView>(R.id.selected_size).text = "kept"
        audio.performClick()
        assertEquals("kept", activity.text(R.id.selected_size))
        // Going back to all files deselects audio and restores the 19% from StatFs.
        activity.findViewById<View>(R.id.card_all_files).performClick()
        assertFalse(audio.isSelected)
        assertEquals("19", activity.text(R.id.selected_percent))
    }

    @Test
    fun theToggleSwitchesBetweenListAndTwoColumnGrid() {
        grantRead()
        val activity = start()
        val toggle = activity.findViewById<ImageView>(R.id.layout_toggle)
        val list = activity.findViewById<RecyclerView>(R.id.actions_list)

        // The first tap switches to a two-column grid and sets the toggle icon to the list
        // drawable. The second returns to a plain list.
        toggle.performClick()
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)
        assertEquals(R.drawable.list, shadowOf(toggle.drawable).createdFromResId)
        // Rows keep their title and size after the layout change.
        assertEquals(listOf("Increase space", "12.3 / 64.0GB"), activity.rows()[0].let { listOf(it.text(R.id.txt_title), it.text(R.id.txt_size)) })

        toggle.performClick()
        assertFalse(list.layoutManager is GridLayoutManager)
        assertEquals(R.drawable.tile, shadowOf(toggle.drawable).createdFromResId)
        assertEquals("Free up RAM", activity.rows()[1].text(R.id.txt_title))
    }

    @Test
    fun actionsOpenTheirCleanScreenAndBackReturns() {
        grantRead()
        val activity = start()
        // Row order maps to categories. Space opens CleanStorageFragment, and every other row
        // opens CleanAppsFragment with the category as its action.
        val expected = listOf(StorageCategory.Space, StorageCategory.Ram, StorageCategory.Cache, StorageCategory.Battery)
        for ((position, action) in expected.withIndex()) {
            activity.rows()[position].performClick()
            idle()
            val screen = activity.supportFragmentManager.findFragmentById(R.id.container)
            if (action == StorageCategory.Space) assertTrue(screen is CleanStorageFragment)
            else assertEquals(action, (screen as CleanAppsFragment).action)

            // Back from each clean screen must return to MainFragment before the next row is
            // clicked.
            activity.onBackPressed()
            idle()
            assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is MainFragment)
        }
    }
}
