/*
 * Extends VastView with progress updates, final-frame display and video playback.
 */
package app.vast

interface VastViewControl : VastView {
    fun updateProgress(elapsedMs: Int, durationMs: Int)
    fun showFinalFrame()
    fun playVideo()
}
