/*
 * Each callback of the VPAID creative sets a flag on the session and calls one of its tracking or
 * lifecycle methods; the session's clicked, pausedByActivity and resumedByActivity flags decide
 * whether a click, pause or play is acted on.
 */
package app.vast

import com.eltetor.mobileadssdk.common.VpaidJsInterface
import com.eltetor.mobileadssdk.internal.AdEvents
import com.eltetor.mobileadssdk.internal.VpaidSession

/**
 * Turns the VPAID creative's events into the session's tracking and listener calls.
 */
internal class VpaidJsBridge(private val session: VpaidSession) : VpaidJsInterface.VpaidEventListener() {
    override fun onAdImpression() = session.onImpression()

    override fun onAdDurationChange(durationInMillis: Int) {
        session.videoDuration = durationInMillis
    }

    override fun onAdClickThru(url: String?, id: String?, playerHandles: Boolean) {
        // Only the first click-through fires click trackers and dispatches AD_CLICKED; later ones
        // are ignored.
        if (!session.clicked) {
            session.clicked = true
            TrackingEvent.fireEvents(session.adData.clickTrackers, session.adData, session.playbackPosition)
            AdEvents.dispatchEvent(session.adId, AdEvents.AdEvent.AdEventType.AD_CLICKED)
            // When playerHandles is false nothing is opened here; a null url falls back to the
            // ad's click-through URL.
            if (playerHandles) session.openClickUrl(url ?: session.adData.clickThroughUrl)
        }
    }

    override fun onAdVideoStart() {
        session.adStarted = true
        session.trackStart()
    }

    override fun onAdVideoFirstQuartile() = session.trackFirstQuartile()

    override fun onAdVideoMidpoint() = session.trackMidpoint()

    override fun onAdVideoThirdQuartile() = session.trackThirdQuartile()

    override fun onAdVideoComplete() {
        session.adCompleted = true
        session.onVideoCompleted()
    }

    override fun onAdVolumeChange(volume: Int) {
        // Only a change is passed on: the session's own volume call makes the creative report it.
        val muted = volume == 0
        // Volume 0 while shown is false calls onShown, a nonzero volume while shown is true calls
        // onHidden, and any other pair does nothing.
        if (session.adData.shown != muted) if (muted) session.onShown() else session.onHidden()
    }

    /**
     * A pause or resume the activity asked for has been tracked already.
     */
    override fun onAdPaused() {
        session.adPaused = true
        // The activity's flag is used once: the pause it caused clears it, and the next pause is
        // forwarded to the session.
        if (session.pausedByActivity) session.pausedByActivity = false else session.pause()
    }

    override fun onAdPlaying() {
        session.adPaused = false
        if (session.resumedByActivity) session.resumedByActivity = false else session.resume()
    }

    override fun onAdSkipped() {
        // Skip tracking runs before the session closes.
        session.adSkipped = true
        session.onVideoSkipped()
        session.onClosed()
    }
}
