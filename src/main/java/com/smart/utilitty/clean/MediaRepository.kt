/*
 * Asks the content resolver for the summed byte size of all rows under a URI, so the provider adds
 * the sizes and returns one row.
 */
package com.smart.utilitty.clean

import android.content.Context
import android.net.Uri

class MediaRepository(private val context: Context) {

    val documentExtensions = arrayOf("js", "pdf", "txt", "docx", "xlsx", "csv", "ods", "odt")

    companion object {
        // Sums the size of all matching rows
        private val sizeProjection = arrayOf("sum(_size)")
    }

    fun querySize(uri: Uri, selection: String? = null): Long {
        var value = 0L
        context.contentResolver.query(uri, sizeProjection, selection, null, null)?.run {
            if (moveToFirst()) {
                // The value stays 0 when the query returns null or a cursor with no row.
                value = getLong(0)
            }
            close()
        }
        return value
    }
}
