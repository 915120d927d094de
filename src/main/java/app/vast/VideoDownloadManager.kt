/*
 * The init block registers this object with the download manager, so every change of any download
 * there reaches onDownloadChanged. A helper's preparation result arrives through onPrepared or
 * onPrepareError. Each change is stored before the listeners hear of it.
 */
package app.vast

import android.net.Uri
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.offline.DownloadManager
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the state of each video download by URI and tells its listeners when one changes. A
 * prepared [helper] becomes a download of the download manager.
 */
class VideoDownloadManager(
    private val downloadManager: DownloadManager,
    val dataSourceFactory: DataSource.Factory,
) : DownloadHelper.Callback, DownloadManager.Listener {
    val downloads = HashMap<Uri, Download>()
    /**
     * A copy-on-write list lets a listener be added or removed while a notification loop runs,
     * without a ConcurrentModificationException.
     */
    val listeners = CopyOnWriteArrayList<DownloadStateListener>()
    var helper: DownloadHelper? = null

    init {
        downloadManager.addListener(this)
    }

    override fun onPrepared(helper: DownloadHelper) {
        downloadManager.addDownload(helper.getDownloadRequest(null))
    }

    override fun onPrepareError(helper: DownloadHelper, e: IOException) {
        listeners.forEach { it.onError(e) }
    }

    override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {
        // Stored before notifying, so a listener that reads downloads sees this state; a later
        // change of the same URI replaces the entry.
        downloads[download.request.uri] = download
        if (download.state == Download.STATE_FAILED) {
            // A failure without an exception still reaches onError, as an IOException naming the
            // URI.
            listeners.forEach { it.onError(finalException ?: IOException("Download failed: ${download.request.uri}")) }
        } else {
            listeners.forEach { it.onDownloadChanged() }
        }
    }

    interface DownloadStateListener {
        fun onDownloadChanged()
        fun onError(e: Exception)
    }
}
