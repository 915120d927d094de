/*
 * Translates player states and errors into controller calls that share the controller's handler
 * and progressPoller; the end and error paths both remove the poller before reporting.
 */
package app.vast

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.eltetor.mobileadssdk.internal.VideoPlayerController

/**
 * Hands the player's states to its controller: ready gives the duration, ended the completion,
 * an error stops the progress reports.
 */
internal class VideoPlayerListener(private val controller: VideoPlayerController, private val player: ExoPlayer) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        // Every state change reaches the controller: READY passes the duration, for example 30000
        // for a 30 s clip, while BUFFERING, IDLE and ENDED pass -1.
        controller.onPlaybackStateChanged(if (playbackState == Player.STATE_READY) player.duration.toInt() else -1)
        if (playbackState == Player.STATE_ENDED) {
            controller.handler.removeCallbacks(controller.progressPoller)
            // The poller is already stopped, so no tick follows completion, and one last progress
            // at the full duration comes before onComplete.
            controller.onProgress(player.duration.toInt())
            controller.onComplete()
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        controller.handler.removeCallbacks(controller.progressPoller)
        controller.onError(error)
    }
}
