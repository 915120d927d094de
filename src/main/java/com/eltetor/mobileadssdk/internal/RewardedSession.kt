package com.eltetor.mobileadssdk.internal

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.vast.BaseVideoAdPresenter
import app.vast.VastAd
import vast.VastTracker
import app.vast.VastViewControl
import app.vast.VpaidJsBridge

internal class RewardedSession(
    view: VastViewControl,
    context: Context
) : BaseVideoAdPresenter(view, context) {

    val eventHandler = VpaidJsBridge(this)

    private var player: VpaidPlayer? = null

    private var adStarted = false
    private var adPaused = false
    private var adCompleted = false
    private var adSkipped = false

    override fun onClosed() {
        player?.release()
        super.onClosed()
    }

    override fun onShown() {
        super.onShown()
        player?.adVolume = 0
    }

    override fun onReady() {
        super.onReady()
        // The player decides the outcome: skip when it allows it, otherwise release it, close the
        // view and fire the creative-view trackers. With no creative it falls back to onClosed.
        player?.requestCanSkip { canSkip ->
            if (canSkip) {
                player?.skip()
            } else {
                player?.release()
                creative?.also { creative ->
                    Handler(Looper.getMainLooper()).post { view.close() }
                    VastTracker.dispatchEvents(creative.creativeViewTrackers, creative.parentVastAdData)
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
            showError(ErrorMessage.VPAID_IS_NULL.message)
            return
        }

        // Interstitial ads report reward completion once progress reaches 5000, and again on every
        // later tick at or past that value.
        vpaid.timeCallback = {
            progress = it
            trackProgress(it)
            if (metadata().type == AdMetadata.AdType.INTERSTITIAL && it >= 5000) {
                rewardListener?.onComplete()
            }
            listener?.onProgress(it)
        }

        vpaid.vpaidEventListener = eventHandler

        vpaid.vpaidFailListener = object : VpaidPlayer.VpaidListener {
            override fun onLoadFailed(cause: String?) {
                val code = VastErrorCode.VPAID_ERROR
                AdEventNotifier.notify(adUnitId, AdEventNotifier.AdEvent.AdEventType.AD_LOAD_FAILED, cause)
                // A load failure is sent to the ad-unit listeners and reported to the impression
                // trackers as VPAID_ERROR with the progress so far.
                VastTracker.dispatchEvents(adData.impressions, adData, progress, errorCode = code)
            }

            override fun onError(cause: String?) {
                showError(cause)

                val code = VastErrorCode.VPAID_ERROR
                VastTracker.dispatchEvents(adData.impressions, adData, progress, errorCode = code)
            }
        }

        vpaid.requestDuration {
            duration = it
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
