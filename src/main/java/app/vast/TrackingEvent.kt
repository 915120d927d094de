/*
 * Each tracker holds one URL and a fired flag. fireTrackingEvents skips trackers already fired
 * unless required, marks the rest fired and launches fire for each on the IO dispatcher, and fire
 * hands the tracker and its macro values to trackerTrigger. fireEvents derives those values from a
 * VastAd and the screen, so callers pass only the list, the ad and the event's own position,
 * reason, click point or error code.
 */
package app.vast

import android.graphics.Point
import com.eltetor.mobileadssdk.internal.AdMetadata
import com.eltetor.mobileadssdk.internal.VastErrorCode
import com.eltetor.mobileadssdk.internal.trackerTrigger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A tracking URL of a VAST document. It fires once, unless it is [required], which lets it fire
 * on every occasion (as error trackers do).
 */
open class TrackingEvent(val content: String, val eventName: String? = null, val required: Boolean = false) {

    /**
     * Takes required before eventName and reorders them for the primary constructor, so both
     * argument orders build the same tracker.
     */
    constructor(content: String, required: Boolean, eventName: String?) : this(content, eventName, required)

    /**
     * Written only by fireTrackingEvents and never by fire, so calling fire directly leaves a
     * tracker free to fire again.
     */
    var fired = false

    /**
     * Fills the URL's macros with the given values and requests it.
     */
    suspend fun fire(
        universalAdId: String? = null,
        adServingId: String? = null,
        playhead: Int? = null,
        assetUri: String? = null,
        isSkippable: Boolean? = null,
        isFullscreen: Boolean? = null,
        isMuted: Boolean? = null,
        playerWidth: Int? = null,
        playerHeight: Int? = null,
        reason: Int = 0,
        overridingErrorCode: VastErrorCode? = null,
        clickPos: Point? = null
    ) {
        trackerTrigger(
            this, universalAdId, adServingId, playhead, assetUri, isSkippable, isFullscreen, isMuted,
            playerWidth, playerHeight, reason, overridingErrorCode, clickPos
        )
    }

    override fun toString(): String = "$eventName: $content"

    companion object TrackingEventDispatcher {
        /**
         * Fires each tracker that may still fire, in the background.
         */
        fun fireTrackingEvents(
            trackingEvents: List<TrackingEvent>,
            adId: String? = null,
            adSystem: String? = null,
            playhead: Int? = null,
            assetUri: String? = null,
            isSkippable: Boolean? = null,
            isFullscreen: Boolean? = null,
            isMuted: Boolean? = null,
            playerWidth: Int? = null,
            playerHeight: Int? = null,
            reason: Int = 0,
            overridingErrorCode: VastErrorCode? = null,
            clickPos: Point? = null
        ) {
            // toList walks a copy, so the caller's list can change during the loop without
            // affecting it.
            for (event in trackingEvents.toList()) {
                if (event.fired && !event.required) continue
                // Set before the request is launched, so a second dispatch that arrives before the
                // coroutine runs already skips a non-required tracker.
                event.fired = true
                CoroutineScope(Dispatchers.IO).launch {
                    // Arguments go by position: adId fills universalAdId and adSystem fills
                    // adServingId.
                    event.fire(
                        adId, adSystem, playhead, assetUri, isSkippable, isFullscreen, isMuted,
                        playerWidth, playerHeight, reason, overridingErrorCode, clickPos
                    )
                }
            }
        }

        /**
         * Fires the trackers of [ad] with the ad's own macro values.
         */
        fun fireEvents(
            event: List<TrackingEvent>,
            ad: VastAd,
            playbackPositionMs: Int? = null,
            reason: Int = 0,
            clickPosition: Point? = null,
            errorCode: VastErrorCode? = null
        ) {
            // The ad's title fills the adId slot and its adId fills assetUri. A REWARDED ad gives
            // isSkippable false and isFullscreen true, an INTERSTITIAL gives both true, and any
            // other type both false. isActive is passed as isMuted and the oriented screen size as
            // the player size.
            fireTrackingEvents(
                event, ad.adTitle, ad.adSystem, playbackPositionMs, ad.adId,
                ad.type == AdMetadata.AdType.INTERSTITIAL,
                ad.type == AdMetadata.AdType.INTERSTITIAL || ad.type == AdMetadata.AdType.REWARDED,
                ad.isActive, ScreenSize.getOrientedWidth(), ScreenSize.getOrientedHeight(), reason, errorCode, clickPosition
            )
        }
    }
}
