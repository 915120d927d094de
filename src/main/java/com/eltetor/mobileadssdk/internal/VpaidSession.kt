/*
 * Presents one VPAID ad: initAd takes the base class's vpaidPlayer, connects its progress, event,
 * failure and duration callbacks to this session, and only then stores it as player. The base
 * lifecycle hooks then drive that view: showing and hiding set its volume, onReady asks whether it
 * can skip and either skips or ends with the companion, and onClosed releases it.
 */
package com.eltetor.mobileadssdk.internal

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.vast.BaseVideoAdPresenter
import app.vast.VastAd
import app.vast.TrackingEvent
import app.vast.VastViewControl
import app.vast.VpaidJsBridge

internal class VpaidSession(
    view: VastViewControl,
    context: Context
) : BaseVideoAdPresenter(view, context) {

    /**
     * Set as the player's vpaidEventListener in initAd, so the creative's events reach it on the
     * main thread.
     */
    val eventHandler = VpaidJsBridge(this)

    /**
     * Non-null only once initAd has finished wiring a player.
     */
    private var player: VpaidAdView? = null

    var adStarted = false
    var adPaused = false
    var adCompleted = false
    var adSkipped = false
    var firstResumeHandled = false
    var resumedByActivity = false
    var pausedByActivity = false

    override fun onClosed() {
        // Released before the base close runs, so polling and the creative stop first.
        player?.release()
        super.onClosed()
    }

    override fun onShown() {
        super.onShown()
        player?.adVolume = 0
    }

    override fun onReady() {
        super.onReady()
        // The player decides the outcome: skip when it allows it, otherwise release it, show the
        // end card and fire its creative-view trackers. With no creative it falls back to onClosed.
        player?.requestCanSkip { canSkip ->
            if (canSkip) {
                player?.skip()
            } else {
                player?.release()
                companion?.also { creative ->
                    Handler(Looper.getMainLooper()).post { view.onComplete() }
                    TrackingEvent.fireEvents(creative.creativeViewTrackers, creative.parentVastAdData)
                } ?: onClosed()
            }
        }
    }

    override fun onHidden() {
        super.onHidden()
        player?.adVolume = 1
    }

    override fun initAd(adData: VastAd) {
        super.initAd(adData)

        val vpaid = vpaidPlayer
        // Without a VPAID player nothing is wired and player stays null, so every later player?.
        // call does nothing.
        if (vpaid == null) {
            reportShowFailed(ErrorMessage.VPAID_IS_NULL.messageFormat)
            return
        }

        // Interstitial ads report reward completion once progress reaches 5000, and again on every
        // later tick at or past that value.
        vpaid.timeCallback = {
            playbackPosition = it
            trackProgress(it)
            if (adData.type == AdMetadata.AdType.INTERSTITIAL && it >= 5000) {
                rewardListener?.onComplete()
            }
            progressListener?.onProgress(it)
        }

        vpaid.vpaidEventListener = eventHandler

        vpaid.setVpaidFailListener(object : VpaidAdView.VpaidFailListener {
            override fun onVpaidWarning(cause: String) {
                val code = VastErrorCode.VPAID_ERROR
                AdEvents.dispatchEvent(adId, AdEvents.AdEvent.AdEventType.AD_LOAD_FAILED, cause)
                // A load failure is sent to the ad-unit listeners and reported to the impression
                // trackers as VPAID_ERROR with the progress so far.
                TrackingEvent.fireEvents(adData.errorTrackers, adData, playbackPosition, errorCode = code)
            }

            override fun onVpaidFail(cause: String) {
                reportShowFailed(cause)

                val code = VastErrorCode.VPAID_ERROR
                TrackingEvent.fireEvents(adData.errorTrackers, adData, playbackPosition, errorCode = code)
            }
        })

        // Also sets the view's own duration, which the progress sent to timeCallback is computed
        // from; if the creative never answers, videoDuration keeps its earlier value.
        vpaid.requestDuration {
            videoDuration = it
        }

        // Assigned only after all callbacks are set, so the lifecycle methods never see a
        // half-configured player.
        player = vpaid
    }

    override fun pause() {
        super.pause()
        muted = true
    }

    override fun resume() {
        super.resume()
        muted = false
    }
}
