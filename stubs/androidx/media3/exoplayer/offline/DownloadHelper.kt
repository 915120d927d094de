// Stand-in for media3's DownloadHelper: a progressive media item needs no preparation, so
// prepare reports it prepared on the main looper and the request is built from the item.
package androidx.media3.exoplayer.offline

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.DefaultRenderersFactory

/**
 * getDownloadRequest drops data and takes the media id as request id; media3 keeps data and takes
 * the URI's text.
 */
class DownloadHelper(val mediaItem: MediaItem) {
    interface Callback {
        fun onPrepared(helper: DownloadHelper)
        fun onPrepareError(helper: DownloadHelper, e: java.io.IOException)
    }

    fun prepare(callback: Callback) {
        Handler(Looper.getMainLooper()).post { callback.onPrepared(this) }
    }

    fun getDownloadRequest(data: ByteArray?): DownloadRequest {
        val config = mediaItem.localConfiguration!!
        return DownloadRequest(mediaItem.mediaId, config.uri, config.mimeType, config.streamKeys, config.customCacheKey)
    }

    companion object {
        @JvmStatic
        fun forMediaItem(
            context: Context,
            mediaItem: MediaItem,
            renderersFactory: DefaultRenderersFactory,
            dataSourceFactory: DataSource.Factory
        ): DownloadHelper = DownloadHelper(mediaItem)
    }
}
