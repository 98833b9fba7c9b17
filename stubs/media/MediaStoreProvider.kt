package media

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Robolectric

/**
 * Stand-in for the device's media provider (MediaStore, authority "media"), which Robolectric
 * does not have. Rows live in one SQLite table, files (_data, _size, media_type). A row inserted
 * through video, images or audio's EXTERNAL_CONTENT_URI gets that media type; a query on one of
 * those runs the caller's projection and selection on its rows, and a query on
 * MediaStore.Files.getContentUri("external") on all rows. Tests and the start register it with
 * [register].
 */
class MediaStoreProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, media_type TEXT)")
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor {
        val type = mediaType(uri)
        val where = listOfNotNull(selection?.let { "($it)" }, type?.let { "media_type = ?" })
        val args = selectionArgs.orEmpty().toList() + listOfNotNull(type)
        return db.query(
            "files", projection, where.joinToString(" AND ").ifEmpty { null },
            args.toTypedArray(), null, null, sortOrder
        )
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // media_type is stored as a path word such as "images", whereas Android's media provider
        // stores the integer MEDIA_TYPE constants.
        val row = ContentValues(values).apply { put("media_type", mediaType(uri)) }
        return ContentUris.withAppendedId(uri, db.insert("files", null, row))
    }

    /**
     * Unlike Android's media provider, update and delete here change no rows and always return 0.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

    override fun getType(uri: Uri): String? = null

    /**
     * content://media/external/video/media gives "video"; content://media/external/file gives null.
     */
    private fun mediaType(uri: Uri): String? = uri.pathSegments[1].takeIf { it != "file" }

    companion object {
        fun register(): MediaStoreProvider =
            Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
    }
}
