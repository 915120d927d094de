// Stand-in for media3's DownloadManager: downloads each request's URI through the data source
// into a file of its folder on a background thread and reports the state changes to its
// listeners on the main looper.
package androidx.media3.exoplayer.offline

import android.os.Handler
import android.os.Looper
import androidx.media3.datasource.DataSource
import java.io.File
import java.util.concurrent.Executors

/**
 * Copies each URI whole into a folder file, one download at a time; media3's writes to a Cache,
 * starts new downloads as queued and runs several in parallel.
 */
class DownloadManager(private val dataSourceFactory: DataSource.Factory, private val folder: File) {
    interface Listener {
        fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {}
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val executor = Executors.newSingleThreadExecutor()
    private val listeners = mutableListOf<Listener>()
    val downloads = linkedMapOf<String, Download>()

    fun addListener(listener: Listener) {
        listeners += listener
    }

    fun addDownload(request: DownloadRequest) {
        report(Download(request, Download.STATE_DOWNLOADING), null)
        executor.execute {
            try {
                folder.mkdirs()
                dataSourceFactory.createDataSource().open(request.uri).use { input ->
                    File(folder, request.id.hashCode().toString()).outputStream().use { input.copyTo(it) }
                }
                mainHandler.post { report(Download(request, Download.STATE_COMPLETED), null) }
            } catch (e: Exception) {
                mainHandler.post { report(Download(request, Download.STATE_FAILED), e) }
            }
        }
    }

    private fun report(download: Download, exception: Exception?) {
        downloads[download.request.id] = download
        listeners.toList().forEach { it.onDownloadChanged(this, download, exception) }
    }
}
