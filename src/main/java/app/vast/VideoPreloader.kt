/*
 * Picks and downloads a video rendition for a VAST ad through a shared media3 download manager.
 * The constructor keeps only video media files and orders them by AdScoring rating. It takes the
 * head as currentMediaFile and leaves the rest in sortedMediaFiles as later candidates. preload
 * suspends on a CompletableDeferred handed to PreloadDownloadListener, and starts a new
 * DownloadHelper only when the file has no download or a failed one. Each instance starts its own
 * handler thread, and dispatcher runs on that thread's looper.
 */
package app.vast

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadHelper
import app.logging.SdkLogger
import com.eltetor.mobileadssdk.internal.EltetorMobileAdsInternal
import com.eltetor.mobileadssdk.internal.PreloadDownloadListener
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

class VideoPreloader(mediaFiles: ArrayList<VastMediaFile>) {
    val videoCache: VideoDownloadManager
    val sortedMediaFiles: ArrayDeque<VastMediaFile>
    var currentMediaFile: VastMediaFile?
    val dispatcher: HandlerDispatcher
    val preloadingHandlerThread = HandlerThread("VideoPreloadingThread")

    init {
        // The manager comes from DownloadManagerHolder, so its downloads map and listeners are
        // shared by all preloaders.
        videoCache = DownloadManagerHolder.getManager()

        this.sortedMediaFiles = sortVideoFiles(mediaFiles)
        // Null when none of the media files is a video.
        this.currentMediaFile = sortedMediaFiles.removeFirstOrNull()

        if (!preloadingHandlerThread.isAlive) {
            preloadingHandlerThread.start()
        }
        // looper blocks until the newly started thread has prepared its Looper.
        val looper: Looper = preloadingHandlerThread.looper
        this.dispatcher = Handler(looper).asCoroutineDispatcher()
    }

    /**
     * Downloads [mediaFile] (or finds it downloaded) and returns its URI; when it fails, the next
     * media file is tried. Null when none could be downloaded.
     */
    suspend fun preload(mediaFile: VastMediaFile): Uri? {
        // uri must be non-null, because a null uri throws here; downloads are keyed by that uri.
        val download = videoCache.downloads[mediaFile.uri!!]
        // A completed download returns at once, without registering a listener.
        if (download?.state == Download.STATE_COMPLETED) return mediaFile.uri
        val deferred = CompletableDeferred<Uri?>()
        // The listener is registered before the helper is prepared, so events from a new download
        // reach it.
        videoCache.listeners.add(PreloadDownloadListener(this, mediaFile, deferred))
        val mediaItem = MediaItem.fromUri(mediaFile.uri)
        SdkLogger.debug("BMAS", "Downloading video ${mediaFile.url}")
        // A download that is queued or already running is left alone, and this call only waits for
        // it through the listener.
        if (download == null || download.state == Download.STATE_FAILED) {
            val context = EltetorMobileAdsInternal.applicationContext
            DownloadHelper.forMediaItem(context, mediaItem, DefaultRenderersFactory(context), videoCache.dataSourceFactory)
                .also {
                    videoCache.helper = it
                    // prepare reports back to videoCache, which also keeps this helper.
                    it.prepare(videoCache)
                }
        }
        // Suspends until whoever holds the deferred completes it with a URI or null.
        return deferred.await()
    }

    companion object {
        private fun compareMediaFiles(
            screenHeight: Int,
            screenWidth: Int,
            a: VastMediaFile,
            b: VastMediaFile
        ): Int {
            // Each file's width, height, type and bitrate are scored against the oriented screen
            // size passed in.
            val firstBitrate = AdScoring.rate(
                a.width,
                a.height,
                screenHeight,
                screenWidth,
                a.type,
                a.bitrate
            )
            val secondBitrate = AdScoring.rate(
                b.width,
                b.height,
                screenHeight,
                screenWidth,
                b.type,
                b.bitrate
            )
            // Lower-rated files sort first; equal ratings keep their order.
            return firstBitrate.compareTo(secondBitrate)
        }

        private fun sortVideoFiles(mediaFiles: ArrayList<VastMediaFile>): ArrayDeque<VastMediaFile> {
            val screenWidth = ScreenSize.getOrientedWidth()
            val screenHeight = ScreenSize.getOrientedHeight()

            val videoFiles: MutableList<VastMediaFile> = ArrayList<VastMediaFile>()
            for (mediaFile: VastMediaFile in mediaFiles) {
                val type = mediaFile.type
                // The type must contain "video": "video/mp4" is kept, while a null type or
                // "application/javascript" is dropped.
                if (type != null && type.contains("video")) {
                    videoFiles.add(mediaFile)
                }
            }

            // Every comparison uses the screen dimensions read once above, so all files are rated
            // against the same size.
            videoFiles.sortWith { mediaFile1, mediaFile2 ->
                compareMediaFiles(
                    screenHeight,
                    screenWidth,
                    mediaFile1,
                    mediaFile2
                )
            }
            // A deque, so the best-ranked candidate can be taken from the front and the rest
            // popped in order.
            return ArrayDeque<VastMediaFile>(videoFiles)
        }
    }
}
