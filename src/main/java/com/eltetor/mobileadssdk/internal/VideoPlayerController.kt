package com.eltetor.mobileadssdk.internal

import android.os.Handler
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.ui.PlayerView
import app.vast.DownloadManagerHolder

/**
 * A component that glues together a [PlayerView] and [ExoPlayer].
 *
 * @param playerView The [PlayerView] this controller will manage.
 * @param videoUrl The video url this controller is for.
 */
internal class VideoPlayerController(
    val playerView: PlayerView,
    val videoUrl: String,
) {
    var player: ExoPlayer? = null
    val dataSourceFactory = DownloadManagerHolder.dataSourceFactory()
    val downloadManager = DownloadManagerHolder.getManager()
    val handler = Handler(Looper.getMainLooper())
    /**
     * Runs on the main thread every 200 ms. It stops rescheduling itself once player is null.
     */
    val progressPoller = object : Runnable {
        override fun run() {
            val p = player ?: return
            // Position is reported only in STATE_READY, never while buffering, idle or ended.
            if (p.playbackState == Player.STATE_READY) {
                onProgress(p.currentPosition.toInt())
            }
            handler.postDelayed(this, 200)
        }
    }

    var playbackSpeed = 1.0f
    var volume = 1f

    /**
     * Position and item index kept while the player is released.
     */
    var savedPosition = 0L
    var savedItemIndex = 0

    private var repeatCount = 0
    private var lastPositionMs = 0L

    // Callbacks
    var onProgress: (currentMs: Int) -> Unit = {}
    var onError: (Exception) -> Unit = {}
    var onComplete: () -> Unit = {}
    var onPlaybackStateChanged: (state: Int) -> Unit = {}

    companion object {
        /**
         * Rebuilds a MediaItem from a stored download request. The id, URI, custom cache key, MIME
         * type and stream keys are carried over so the item matches the download.
         */
        fun DownloadRequest.toMediaItem() =
            MediaItem.Builder()
                .setMediaId(id)
                .setUri(uri)
                .setCustomCacheKey(customCacheKey)
                .setMimeType(mimeType)
                .setStreamKeys(streamKeys)
                .build()
    }
}
