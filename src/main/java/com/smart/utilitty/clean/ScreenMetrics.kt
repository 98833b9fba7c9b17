/*
 * Measures the window bounds once, on first request, and returns that cached Rect afterwards, so
 * later rotation or resizing is not reflected.
 */
package com.smart.utilitty.clean

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.view.WindowManager

class ScreenMetrics(private val context: Context) {

    /**
     * Renames the property getter on the JVM so it does not clash with getScreenBounds below.
     */
    @get:JvmName("lazyScreenBounds")
    private val screenBounds: Rect by lazy {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        // API 30 and up read the current window metrics; older versions build a Rect at the origin
        // from the default display size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            windowManager.currentWindowMetrics.bounds
        } else {
            val point = Point()
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getSize(point)
            Rect(0, 0, point.x, point.y)
        }
    }

    fun getScreenBounds(): Rect = screenBounds
}
