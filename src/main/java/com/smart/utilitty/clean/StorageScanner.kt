/*
 * Measures how much storage videos, photos, audio and documents take by asking MediaStore for
 * summed sizes in four async coroutines on the main scope. It reports each total to a listener as
 * that total arrives. startScan tells the listener first, launches the queries, waits for all four
 * and then reports the overall used bytes from currentStats. currentStats must be set before a
 * scan finishes and before currentSize is read, because both dereference it with !!.
 */
package com.smart.utilitty.clean

import android.provider.MediaStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StorageScanner(val permissionManager: StoragePermission,
                     private val mediaRepository: MediaRepository, val deviceInfo: DeviceInfo) : CoroutineScope by MainScope() {

    enum class MediaType {
        AllFiles,
        Photo,
        Audio,
        Video,
        Documents
    }

    val currentSize: Long
        get() = currentStats!!.bytesTotal

    /**
     * The listener gets onScanStarted synchronously and then onItemFound once per media type, plus
     * a final call for AllFiles.
     */
    var callback: ScanListener? = null
    var videoSize: Long = 0
    var photoSize: Long = 0
    var audioSize: Long = 0
    var documentSize: Long = 0
    var currentStats: DeviceInfo.Result? = null
    var lastStats: DeviceInfo.Result? = null

    fun startScan() {
        callback?.onScanStarted()

        launch {
            val videoJob = async {
                val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                videoSize = mediaRepository.querySize(uri)

                dispatchUpdate(MediaType.Video, videoSize)
            }

            val photoJob = async {
                val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                photoSize = mediaRepository.querySize(uri)

                dispatchUpdate(MediaType.Photo, photoSize)
            }

            val audioJob = async {
                val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                audioSize = mediaRepository.querySize(uri)

                dispatchUpdate(MediaType.Audio, audioSize)
            }

            val docJob = async {
                // Selects files whose path ends with one of the document extensions
                val docs = mediaRepository.documentExtensions
                // With eight extensions this builds _data like '%.js' OR … OR _data like '%.odt'.
                // docs[0] is read directly, so the extension array must not be empty.
                val selection = StringBuilder("_data like '%.")
                        .append(docs[0])
                        .append("'")

                for (i in 1 until docs.size) {
                    selection.append(" OR _data like '%.")
                            .append(docs[i])
                            .append("'")
                }

                val uri = MediaStore.Files.getContentUri("external")
                documentSize = mediaRepository.querySize(uri, selection.toString())

                dispatchUpdate(MediaType.Documents, documentSize)
            }

            videoJob.await()
            photoJob.await()
            audioJob.await()
            docJob.await()

            // This runs only after all four awaits return, so AllFiles is always the last update.
            dispatchUpdate(MediaType.AllFiles, currentStats!!.bytesUsed)
        }
    }

    /**
     * Switches to the main dispatcher so the listener is called on the main thread.
     */
    private suspend fun dispatchUpdate(type: MediaType, size: Long) {
        withContext(Dispatchers.Main) {
            callback?.onItemFound(type, size)
        }
    }
}
