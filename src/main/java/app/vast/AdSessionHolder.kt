/*
 * Bridges a video or VPAID session's completion, close, error and progress events to a
 * VastViewControl. Every event is posted to the main looper and handled there by a companion
 * function that touches the view, so the events may be fired from any thread. The sessions are set
 * from outside through the internal fields and are used only for failure reports and progress.
 */
package app.vast

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.vast.BaseVideoAdPresenter.ProgressListener
import com.eltetor.mobileadssdk.internal.AdMetadata
import com.eltetor.mobileadssdk.internal.AdViewController.CloseListener
import com.eltetor.mobileadssdk.internal.AdViewController.RewardListener
import com.eltetor.mobileadssdk.internal.VideoSession
import com.eltetor.mobileadssdk.internal.VpaidSession

class AdSessionHolder(
    val view: VastViewControl,
    val context: Context
) : CloseListener, RewardListener, ProgressListener {
    /**
     * Either or both may be null; whichever is set receives failure reports.
     */
    internal var videoSession: VideoSession? = null
    internal var vpaidSession: VpaidSession? = null

    override fun onComplete() {
        // Each callback posts to the main looper, so the view methods below only ever run on the
        // main thread.
        Handler(Looper.getMainLooper()).post(Runnable { dismissOnMain(this) })
    }

    override fun onClose() {
        Handler(Looper.getMainLooper()).post(Runnable { hideViewOnMain(this) })
    }

    /**
     * The failure is reported to both players; a null player is skipped.
     */
    fun onError(errorMessage: String) {
        // The sessions learn of the failure at once, before the view update is posted.
        videoSession?.reportShowFailed(errorMessage)
        vpaidSession?.reportShowFailed(errorMessage)
        Handler(Looper.getMainLooper()).post(Runnable { errorOnMain(this) })
    }

    override fun onProgress(currentPosition: Int) {
        // When both players are set, progress is taken from the video session.
        val activePlayer = videoSession ?: vpaidSession

        activePlayer?.let { player ->
            val totalDuration = if (player.adData.type == AdMetadata.AdType.INTERSTITIAL) 5000 else player.videoDuration
            Handler(Looper.getMainLooper()).post(Runnable { updateProgressOnMain(this, currentPosition, totalDuration) })
        }
    }

    companion object {
        /**
         * Closing and errors both resume playback through playVideo; only completion shows the
         * final frame.
         */
        private fun hideViewOnMain(adSessionHolder: AdSessionHolder) {
            adSessionHolder.view.playVideo()
        }

        private fun updateProgressOnMain(adSessionHolder: AdSessionHolder, position: Int, duration: Int) {
            adSessionHolder.view.updateProgress(position, duration)
        }

        private fun dismissOnMain(adSessionHolder: AdSessionHolder) {
            adSessionHolder.view.showFinalFrame()
        }

        private fun errorOnMain(adSessionHolder: AdSessionHolder) {
            adSessionHolder.view.playVideo()
        }
    }
}
