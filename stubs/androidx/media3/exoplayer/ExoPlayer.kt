// Stand-in for media3's ExoPlayer (a renderer, not rebuilt): it "plays" its media item by
// advancing the position on the main looper's clock; every item plays as a CLIP_MS clip. It
// reports ready and ended states to its listeners, and an error when it has no media item.
package androidx.media3.exoplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory

/**
 * A class here, while media3's ExoPlayer is an interface; prepare goes from idle straight to
 * ready, never through buffering.
 */
class ExoPlayer private constructor() : Player {
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = mutableListOf<Player.Listener>()
    private var mediaItem: MediaItem? = null
    private var basePosition = 0L
    private var playingSince = -1L
    private val endTask = Runnable { setState(Player.STATE_ENDED) }

    override var playbackState = Player.STATE_IDLE
        private set
    var volume = 1f
    var currentMediaItemIndex = 0
        private set
    var playWhenReady = false
        set(value) {
            pauseClock()
            field = value
            startClock()
        }

    /**
     * Gives -1 with no media item, where media3 gives C.TIME_UNSET.
     */
    override val duration: Long get() = if (mediaItem == null) -1L else CLIP_MS

    override val currentPosition: Long
        get() = minOf(CLIP_MS, basePosition + if (playingSince < 0) 0 else SystemClock.uptimeMillis() - playingSince)

    fun setMediaItem(item: MediaItem, resetPosition: Boolean) {
        mediaItem = item
        if (resetPosition) basePosition = 0
    }

    fun seekTo(mediaItemIndex: Int, positionMs: Long) {
        pauseClock()
        currentMediaItemIndex = mediaItemIndex
        basePosition = positionMs.coerceIn(0, CLIP_MS)
        startClock()
    }

    fun addListener(listener: Player.Listener) {
        listeners += listener
    }

    fun prepare() {
        handler.post {
            if (mediaItem?.localConfiguration == null) {
                val error = PlaybackException("No media item to play", null)
                listeners.toList().forEach { it.onPlayerError(error) }
            } else {
                setState(Player.STATE_READY)
                startClock()
            }
        }
    }

    fun release() {
        pauseClock()
        handler.removeCallbacksAndMessages(null)
        playbackState = Player.STATE_IDLE
        listeners.clear()
    }

    private fun startClock() {
        if (playWhenReady && playbackState == Player.STATE_READY && playingSince < 0) {
            playingSince = SystemClock.uptimeMillis()
            handler.postDelayed(endTask, CLIP_MS - basePosition)
        }
    }

    private fun pauseClock() {
        if (playingSince >= 0) {
            basePosition = currentPosition
            playingSince = -1
            handler.removeCallbacks(endTask)
        }
    }

    private fun setState(state: Int) {
        if (state == Player.STATE_ENDED) pauseClock()
        playbackState = state
        listeners.toList().forEach { it.onPlaybackStateChanged(state) }
    }

    class Builder(context: Context) {
        /**
         * The factory and the builder's context are ignored here; media3's player loads media
         * through them.
         */
        fun setMediaSourceFactory(factory: DefaultMediaSourceFactory) = this
        fun build() = ExoPlayer()
    }

    companion object {
        const val CLIP_MS = 15000L
    }
}
