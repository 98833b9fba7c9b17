package com.smart.utilitty.clean

import android.graphics.drawable.Drawable

/**
 * An installed app as the clean screens list it; size is in bytes.
 */
data class AppEntry(
    val packageName: String,
    val label: String,
    val size: Long,
    val icon: Drawable?
)
