/*
 * Lazily builds one DownloadManager and one VideoDownloadManager, both guarded by this object's
 * lock and sharing one data source factory. getManager runs initialize itself, so callers need not
 * call it first.
 */
package app.vast

import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.offline.DownloadManager
import com.eltetor.mobileadssdk.internal.EltetorMobileAdsInternal
import java.io.File

/**
 * The process's one download manager, its data source and the video download states, made on
 * first use in the app's cache folder.
 */
object DownloadManagerHolder {
    /**
     * Null until initialize runs; outside code can read it but not replace it.
     */
    var downloadManager: DownloadManager? = null
        private set
    private var videoDownloadManager: VideoDownloadManager? = null
    private val dataSourceFactory = DataSource.Factory { DataSource.Default() }

    fun dataSourceFactory(): DataSource.Factory = dataSourceFactory

    @Synchronized
    fun initialize() {
        if (downloadManager == null) {
            val folder = File(EltetorMobileAdsInternal.applicationContext.cacheDir, "bmas_videos")
            downloadManager = DownloadManager(dataSourceFactory, folder)
        }
    }

    @Synchronized
    fun getManager(): VideoDownloadManager {
        initialize()
        // initialize has just run under the same lock, so downloadManager is set here.
        return videoDownloadManager ?: VideoDownloadManager(downloadManager!!, dataSourceFactory).also { videoDownloadManager = it }
    }
}
