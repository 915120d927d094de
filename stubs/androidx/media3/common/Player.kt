// Stand-in for media3's Player interface: the states and the listener the SDK uses.
package androidx.media3.common

/**
 * Defines no STATE_BUFFERING, which media3's Player has between idle and ready.
 */
interface Player {
    val playbackState: Int
    val currentPosition: Long
    val duration: Long

    interface Listener {
        fun onPlaybackStateChanged(playbackState: Int) {}
        fun onPlayerError(error: PlaybackException) {}
    }

    companion object {
        const val STATE_IDLE = 1
        const val STATE_READY = 3
        const val STATE_ENDED = 4
    }
}

class PlaybackException(message: String?, cause: Throwable?) : Exception(message, cause)
