package app.vast

import com.eltetor.mobileadssdk.common.VpaidJsInterface
import com.eltetor.mobileadssdk.internal.VpaidSession

/**
 * Turns the VPAID creative's events into the session's tracking and listener calls.
 */
internal class VpaidJsBridge(private val session: VpaidSession) : VpaidJsInterface.VpaidEventListener() {
    override fun onAdImpression2() = session.onImpression()

    override fun onAdDurationChange2(durationInMillis: Int) {
        session.videoDuration = durationInMillis
    }

    override fun onAdClickThru2(url: String?, id: String?, playerHandles: Boolean) {
        if (!session.clicked) {
            session.clicked = true
            TrackingEvent.fireEvents(session.adData.mediaFiles, session.adData, session.playbackPosition)
            com.eltetor.mobileadssdk.internal.AdEvents.dispatchEvent(session.adId, com.eltetor.mobileadssdk.internal.AdEvents.AdEvent.AdEventType.AD_CLICKED)
            if (playerHandles) session.openClickUrl(url ?: session.adData.clickThroughUrl)
        }
    }

    override fun onAdVideoStart2() {
        session.adStarted = true
        session.trackStart()
    }

    override fun onAdVideoFirstQuartile2() = session.trackFirstQuartile()

    override fun onAdVideoMidpoint2() = session.trackMidpoint()

    override fun onAdVideoThirdQuartile2() = session.trackThirdQuartile()

    override fun onAdVideoComplete2() {
        session.adCompleted = true
        session.onVideoCompleted()
    }

    override fun onAdVolumeChange2(volume: Int) {
        // Only a change is passed on: the session's own volume call makes the creative report it.
        val muted = volume == 0
        if (session.adData.shown != muted) if (muted) session.onShown() else session.onHidden()
    }

    /**
     * A pause or resume the activity asked for has been tracked already.
     */
    override fun onAdPaused2() {
        session.adPaused = true
        if (session.pausedByActivity) session.pausedByActivity = false else session.pause()
    }

    override fun onAdPlaying2() {
        session.adPaused = false
        if (session.resumedByActivity) session.resumedByActivity = false else session.resume()
    }

    override fun onAdSkipped2() {
        session.adSkipped = true
        session.onVideoSkipped()
        session.onClosed()
    }
}
