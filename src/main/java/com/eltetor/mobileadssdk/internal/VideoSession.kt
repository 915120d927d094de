/*
 * Runs one VAST video ad on a PlayerView. createPlayerView builds the view with a tap detector,
 * registers and starts the OMID session and publishes its loaded event. It then creates the
 * VideoPlayerController whose callbacks drive tracking: the first tick tracks start and
 * impression, every tick fires due offsets, progress events and quartiles, onComplete tracks
 * completion once, and onPlaybackStateChanged supplies the duration. playerController is assigned
 * last; onShown and onHidden mute and unmute through it, and onReady releases the player before
 * the companion or close.
 */
package com.eltetor.mobileadssdk.internal

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import androidx.media3.ui.PlayerView
import app.vast.AdLog
import app.vast.ArgumentChecks
import app.vast.BaseVideoAdPresenter
import app.vast.GestureFactory
import app.logging.SdkLogger
import app.vast.ProgressEvent
import app.vast.TrackingEvent
import app.vast.VastAd
import app.vast.VastTimeOffset
import app.vast.VastViewControl
import app.vast.WebBridge
import org.json.JSONException
import org.json.JSONObject

/**
 * adData, view, clicked, muted, finished, playbackPosition, videoDuration and companion are used
 * here but are not declared in this class.
 */
internal class VideoSession(
    view: VastViewControl,
    context: Context,
) : BaseVideoAdPresenter(view, context) {

    /**
     * Assigned once, at the end of createPlayerView; onReady may later set the player inside it to
     * null.
     */
    var playerController: VideoPlayerController? = null

    /**
     * These flags make each tracking event fire at most once per session. Nothing here resets
     * them.
     */
    var startedTracked = false
    var firstQuartileTracked = false
    var midpointTracked = false
    var thirdQuartileTracked = false
    var videoCompleted = false
    /**
     * Mutes both the player and the controller while shown. onHidden restores both to 1.
     */
    override fun onShown() {
        super.onShown()

        val controller = playerController ?: return
        val player = controller.player
        if (player != null) {
            // After onReady has released the player it is null, and only the controller's volume
            // changes.
            player.volume = 0f
        }

        // The controller's volume is set even when no player exists.
        controller.volume = 0f
    }

    /**
     * AdCompletionChecker calls this on the first close tap before completion, so it serves as the
     * skip.
     */
    override fun onReady() {
        super.onReady()
        val controller = playerController
        if (controller != null) {
            // Release the player, keeping its position
            controller.handler.removeCallbacks(controller.progressPoller)
            controller.playerView.onPause()
            try {
                val player = controller.player
                if (player != null) {
                    // Position and item index are read before release, since the player cannot be
                    // queried afterward.
                    controller.savedPosition = player.currentPosition
                    controller.savedItemIndex = player.currentMediaItemIndex
                    player.release()
                }
                // If release throws, this line is skipped and the player stays set. onError
                // reports the failure instead.
                controller.player = null
            } catch (e: Exception) {
                controller.handler.removeCallbacks(controller.progressPoller)
                // The poller is removed again so no tick runs after the error is reported.
                controller.onError(e)
            }
        }
        val ad = companion
        if (ad != null) {


            // showCompanion is posted to the main looper because it touches views.
            Handler(Looper.getMainLooper()).post {
                view.onComplete()
            }

            // Fires right away, possibly before the posted view.onComplete has run.
            TrackingEvent.TrackingEventDispatcher.fireEvents(
                event = ad.creativeViewTrackers,
                ad = ad.parentVastAdData
            )
        } else {
            // Without a companion the skip closes the session.
            onClosed()
        }
    }

    override fun onHidden() {
        super.onHidden()
        // Without a controller only super.onHidden runs.
        val controller = playerController ?: return
        val player = controller.player
        if (player != null) {
            player.volume = 1f
        }

        controller.volume = 1f
    }

    /**
     * adId is later passed to VideoPlayerController as mediaUrl.
     */
    override fun initAd(adData: VastAd) {
        // A missing adId only reports the failure; initAd still returns normally after
        // super.initAd.
        super.initAd(adData)
        // The ad must have a media URL; if not, show failed.
        if (adData.adId == null) {
            reportShowFailed(com.eltetor.mobileadssdk.internal.ErrorMessage.MEDIA_URL_MISSING.messageFormat)
        }
    }
    /**
     * Both also do nothing while finished is false; with muted false and finished true, pause sets
     * muted and pauses, and a second pause does nothing until resume.
     */
    override fun pause() {
        // The muted flag makes pause and resume alternate. A repeated call of either one does
        // nothing.
        if (!muted && finished) {
            muted = true
            super.pause()
        }
    }

    override fun resume() {
        if (muted && finished) {
            muted = false
            super.resume()
        }
    }

    /**
     * Called on every progress tick of the player.
     * Fires tracking events and notifies listeners.
     */
    fun onPlaybackProgress(positionMs: Int) {
        // Stored first, so trackers fired below and click trackers read this tick's position.
        playbackPosition = positionMs

        // Tracking events
        trackProgress(positionMs)

        // This runs on every tick at or past 5000 ms, so onComplete can be called many times.
        if (adData.type == AdMetadata.AdType.INTERSTITIAL && positionMs >= 5000) {
            rewardListener?.onComplete()
        }

        // Progress listener
        progressListener?.onProgress(positionMs)

        // Time-offset and progress tracking events
        if (videoDuration == -1) return
        // videoDuration stays -1 until onPlaybackStateChanged sets it. Until then only listener
        // updates run.
        val ad = adData
        val mediaDuration = videoDuration
        // Also stops on a negative position or any other negative duration.
        if (positionMs < 0 || mediaDuration < 0) return
        val playbackTime = VastTimeOffset(positionMs)
        val pendingVastTimeOffsets = ArrayList<VastTimeOffset>()
        // Collects offsets at or before the position that have not fired yet. At 3000 ms, offsets
        // 0 and 2000 qualify, but 5000 does not.
        ad.timeOffsetEvents.forEach { timeOffset: VastTimeOffset ->
            if (timeOffset.offsetMs.compareTo(playbackTime.offsetMs) <= 0 && !timeOffset.fired) {
                pendingVastTimeOffsets.add(timeOffset)
            }
        }



        // fireTrackingEvents marks each offset fired, so the next tick's filter excludes it unless
        // it is required.
        TrackingEvent.TrackingEventDispatcher.fireEvents(
            event = pendingVastTimeOffsets,
            ad = ad,
            playbackPositionMs = positionMs
        )

        // Fraction played: 7500 ms of 30000 ms gives 0.25.
        val playbackProgress = ProgressEvent(positionMs.toFloat() / mediaDuration)


        val pendingProgressEvents = ArrayList<ProgressEvent>()
        // With duration 30000 and position 7500, unfired events at 0.1 and 0.25 qualify and one at
        // 0.5 does not.
        ad.progressEvents.forEach { progressEvent: ProgressEvent ->
            if (progressEvent.progressPercentage.compareTo(playbackProgress.progressPercentage) <= 0 && !progressEvent.fired) {
                pendingProgressEvents.add(progressEvent)
            }
        }

        ProgressEvent.ProgressEventUtils.trackProgressEvents(
            pendingProgressEvents,
            ad,
            positionMs
        )

    }


    @SuppressLint("ClickableViewAccessibility")
    fun createPlayerView(): View {
        val playerView = PlayerView(context).apply {
            // No built-in controls; taps reach only the gesture detector set below.
            useController = false
        }

        val gestureDetector = GestureFactory.createTapDetector(
            context = playerView.context,
            action = { clickPosition ->


                if (!clicked) {
                    // Only the first tap is tracked, dispatched and opens the click URL. Later
                    // taps are ignored.
                    clicked = true
                    // The click-through URL is read before the trackers fire and is opened after
                    // AD_CLICKED is dispatched.
                    val clickUrl = adData.clickThroughUrl
                    TrackingEvent.TrackingEventDispatcher.fireEvents(
                        event = adData.clickTrackers,
                        ad = adData,
                        playbackPositionMs = playbackPosition,
                        clickPosition = clickPosition
                    )
                    AdEvents.dispatchEvent(adId, AdEvents.AdEvent.AdEventType.AD_CLICKED)

                    openClickUrl(clickUrl)
                    // Calling performClick pairs with the custom touch listener, as the
                    // ClickableViewAccessibility lint expects.
                    playerView.performClick()
                }
            }
        )

        // The detector's result is returned, so the touch counts as consumed only when the
        // detector handles it.
        playerView.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
        }

        // Fills its RelativeLayout parent.
        playerView.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )

        // Each OMID step has its own try, so a failure in registerAdView or start does not skip
        // the loaded event.
        val omSession = omidSession
        // Without an OMID session there is no registration, no start and no loaded event.
        if (omSession != null) {
            try {
                val adSession = omSession.adSession
                if (adSession != null) {
                    SdkLogger.debug("BMAS:OMID", "registerAdView")
                    adSession.registerAdView(playerView)
                }
            } catch (e: Exception) {
                AdLog.logError(e, "BMAS:OMID", e)
            }
            try {
                val adSession = omSession.adSession
                if (adSession != null) {
                    SdkLogger.debug("BMAS:OMID", "start")
                    adSession.start()
                }
            } catch (e: Exception) {
                AdLog.logError(e, "BMAS:OMID", e)
            }
            // Only INTERSTITIAL counts as standalone, so a REWARDED ad reports autoPlay false.
            val isStandalone = adData.type == AdMetadata.AdType.INTERSTITIAL
            try {
                val position = AdPosition.STANDALONE
                val adEvents = omSession.adEvents
                if (adEvents != null) {
                    SdkLogger.debug("BMAS:OMID", "loaded")
                    ArgumentChecks.checkSession(adEvents.adSession)
                    // The loaded event is only sent when the native session owns impressions.
                    if (!adEvents.adSession.isNativeImpressionOwner()) {
                        // Throwing jumps to the catch below, which only logs, so no loaded event
                        // is sent.
                        throw IllegalStateException("Impression event is not expected from the Native AdSession")
                    }
                    val adSession = adEvents.adSession
                    val properties = JSONObject()
                    try {
                        // skippable is always false here.
                        properties.put("skippable", false)
                        properties.put("autoPlay", isStandalone)
                        // Android's JSONObject writes this enum through its toString, as
                        // "standalone".
                        properties.put("position", position)
                    } catch (e: JSONException) {
                        AdLog.error("VastProperties: JSON error", e)
                    }
                    // A second createPlayerView on the same OMID session throws here, and the
                    // catch only logs it.
                    if (adSession.loadedEventSent) {
                        throw IllegalStateException("Loaded event can only be sent once")
                    }
                    // WebBridge only posts the script, so the flag is set before the script runs
                    // in the web view.
                    WebBridge.call(adSession.statePublisher.getWebView(), "publishLoadedEvent", properties)
                    // The flag is set only after publishing succeeds. A failed publish therefore
                    // leaves it clear.
                    adSession.loadedEventSent = true
                }
            } catch (e: Exception) {
                AdLog.logError(e, "BMAS:OMID", e)
            }
        }

        // adId!! throws here if the ad has no adId.
        val controller = VideoPlayerController(
            playerView = playerView,
            videoUrl = adData.adId!!
        ).apply {
            // On a player error, tracking fires with MEDIA_FILE_DISPLAY_ERROR before the failure
            // is reported.
            onError = { throwable ->


                TrackingEvent.TrackingEventDispatcher.fireEvents(
                    event = adData.errorTrackers,
                    ad = adData,
                    playbackPositionMs = playbackPosition,
                    errorCode = VastErrorCode.MEDIA_FILE_DISPLAY_ERROR
                )

                reportShowFailed(
                    "${throwable::class.java.canonicalName}: ${throwable.message}"
                )
            }

            // The first tick tracks start and then impression, before any offset or quartile, so
            // impression waits for playback and not for view creation.
            onProgress = { positionMs ->

                if (!startedTracked) {
                    startedTracked = true
                    trackStart()

                    onImpression()
                }

                onPlaybackProgress(positionMs)

                val duration = videoDuration
                if (duration != -1) {
                    // Example: 15000 of 60000 ms gives 0.25, which fires the first quartile. A
                    // single tick past 0.75 fires all three quartiles in order.
                    val percent = positionMs.toFloat() / duration

                    if (percent >= 0.25f && !firstQuartileTracked) {
                        firstQuartileTracked = true
                        trackFirstQuartile()
                    }

                    if (percent >= 0.50f && !midpointTracked) {
                        midpointTracked = true
                        trackMidpoint()
                    }

                    if (percent >= 0.75f && !thirdQuartileTracked) {
                        thirdQuartileTracked = true
                        trackThirdQuartile()
                    }
                }
            }

            // AdCompletionChecker reads videoCompleted: once it is set, a close tap closes the
            // session instead of skipping.
            onComplete = {


                if (!videoCompleted) {


                    videoCompleted = true
                    onVideoCompleted()
                }


            }


            // Setting videoDuration enables the time-offset, progress and quartile tracking above.
            onPlaybackStateChanged = { duration ->
                videoDuration = duration
            }
        }

        // onShown, onReady and onHidden return early, or skip the player, until this is set.
        playerController = controller

        return playerView
    }

}
