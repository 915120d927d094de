/*
 * Drives a VAST video ad on top of AdViewController. initAd picks a companion creative, registers
 * the ad for SDK events, starts watching system volume and opens an OMID session when the ad has
 * verifications. The playback callbacks (trackStart, the quartile methods, pause, resume,
 * completion and skip) then fire the matching VAST tracking URLs and publish the same state to
 * OMID. Each OMID call is wrapped so that an exception is only logged and playback carries on.
 * trackProgress shows and later removes the icon creative as playback time passes. initAd must run
 * before the tracking calls, since they read adData and omidSession.
 */
package app.vast

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import app.logging.SdkLogger
import com.eltetor.mobileadssdk.internal.AdControllerVisibilityListener
import com.eltetor.mobileadssdk.internal.AdMetadata
import com.eltetor.mobileadssdk.internal.AdViewController
import com.eltetor.mobileadssdk.internal.ClickListenerAdapter
import com.eltetor.mobileadssdk.internal.ErrorMessage
import com.eltetor.mobileadssdk.internal.SessionClickHandler
import com.eltetor.mobileadssdk.internal.AdEvents

abstract class BaseVideoAdPresenter(
    view: VastViewControl,
    context: Context
) : AdViewController(view, context) {
    /**
     * Set once the icon creative has been added; after that, trackProgress only checks for the
     * removal point.
     */
    var started: Boolean = false
    /**
     * Playback length in milliseconds, -1 until set. trackStart turns it into seconds for OMID,
     * and onVideoCompleted passes it to trackProgress.
     */
    var videoDuration: Int = -1
    var muted: Boolean = false
    var progressListener: ProgressListener? = null
    var stateFlag: Boolean = false
    val view: VastViewControl = view

    open fun initAd(adData: VastAd) {
        adId = adData.ownerHash
        val bestAd: VastAdCreative?
        if (adData.companionAds.isEmpty()) {
            bestAd = null
        } else {
            // keep the first media file with the highest score for the screen size
            var best: VastAdCreative? = null
            for (candidate in adData.companionAds) {
                if (best != null) {
                    // Only interstitial and rewarded ads score against the oriented screen height
                    // and width; other types pass -1 for both.
                    val fullscreen =
                        adData.type == AdMetadata.AdType.INTERSTITIAL || adData.type == AdMetadata.AdType.REWARDED
                    val candidateScore = candidate.computeScore(
                        if (fullscreen) ScreenSize.getOrientedHeight() else -1,
                        if (fullscreen) ScreenSize.getOrientedWidth() else -1
                    )
                    val bestScore = best.computeScore(
                        if (fullscreen) ScreenSize.getOrientedHeight() else -1,
                        if (fullscreen) ScreenSize.getOrientedWidth() else -1
                    )
                    // For example, scores 3, 5, 5 select the second candidate, because the equal
                    // third score does not replace it.
                    if (!(candidateScore > bestScore)) {
                        continue
                    }
                }
                best = candidate
            }
            bestAd = best
        }

        this.companion = bestAd
        this.iconCreative = adData.iconCreative
        this.vpaidPlayer = adData.vpaidCreative?.vpaidPlayer
        this.adData = adData
        // Without an adId and without a VPAID player, the show is reported as failed and the
        // registration and volume observer below are skipped; the OMID step after them still runs.
        if (adData.adId == null && vpaidPlayer == null) {
            reportShowFailed(ErrorMessage.MEDIA_URL_AND_VPAID_MISSING.messageFormat)
        } else {
            val receiver = registryKey
            // register the receiver only once
            val registered = synchronized(receiver) {
                // Looks through every listener list for a reference whose target is this exact
                // registryKey (identity comparison), so a repeated initAd does not add it again.
                AdEvents.listenersByKey.values.any { entry -> entry.any { it.get() === receiver } }
            }
            if (!registered) {
                AdEvents.register(registryKey, adId)
            }
            val observer = VolumeObserver(Handler(Looper.getMainLooper()))
            settingsContentObserver = observer
            val muteListener = AdControllerVisibilityListener(this)
            observer.onVolumeChangeListener = muteListener
            // The listener is called once with the current minimum-volume state, so the mute state
            // is set before any volume change arrives.
            muteListener.invoke(observer.volumeAtMinimum)
            // Watches the system settings URI and its descendants, so volume changes reach the
            // observer; resume re-checks the same observer through settingsContentObserver.
            context.contentResolver.registerContentObserver(
                Settings.System.CONTENT_URI,
                true,
                settingsContentObserver
            )
        }
        // An OMID session exists only when the ad has verifications; without one, every OMID
        // branch in this class is skipped.
        if (!adData.verifications.isEmpty()) {
            omidSession = OmidSession(adData)
        }
    }

    /**
     * Reports full volume to the OMID session when shown, while onHidden reports zero.
     */
    override fun onShown() {
        super.onShown()
        val omid = omidSession
        if (omid != null) {
            try {
                val container = omid.session
                if (container != null) {
                    SdkLogger.debug("BMAS:OMID", "volumeChange isMuted: true")
                    container.setVolume(1.0f)
                }
            } catch (e: Exception) {
                AdLog.logError(e, "BMAS:OMID", e)
            }
        }
    }

    override fun onHidden() {
        super.onHidden()
        val omid = omidSession
        if (omid != null) {
            try {
                val container = omid.session
                if (container != null) {
                    SdkLogger.debug("BMAS:OMID", "volumeChange isMuted: false")
                    container.setVolume(0.0f)
                }
            } catch (e: Exception) {
                AdLog.logError(e, "BMAS:OMID", e)
            }
        }
    }

    /**
     * Fires the VAST events with a zero time offset, starts OMID measurement and then dispatches
     * AD_VIDEO_STARTED.
     */
    fun trackStart() {
        finished = true
        val adData = this.adData
        val startEvents = adData.timeOffsetEvents.filter { it.offsetMs == 0 }
        TrackingEvent.fireEvents(startEvents, adData, 0)
        val omid = omidSession
        if (omid != null) {
            val duration = videoDuration
            val muted = this.adData.shown
            try {
                val container = omid.session
                if (container != null) {
                    SdkLogger.debug("BMAS:OMID", "start")
                    // Milliseconds become seconds here, so a videoDuration of 15000 gives 15.0.
                    // The second argument is 1 when adData.shown is true and 0 otherwise.
                    container.start(duration.toFloat() / 1000, if (muted) 1.0f else 0.0f)
                }
            } catch (e: Exception) {
                AdLog.logError(e, "BMAS:OMID", e)
            }
        }
        AdEvents.dispatchEvent(adId, AdEvents.AdEvent.AdEventType.AD_VIDEO_STARTED)
    }

    fun trackFirstQuartile() {
        val adData = this.adData
        val adRequestId = this.adRequestId
        // Exact float matching works because 0.25, 0.5 and 0.75 are exactly representable, so
        // percentages stored as these values compare equal.
        ProgressEvent.trackProgressEvents(adData.progressEvents.filter { it.progressPercentage == 0.25f },
            adData,
            adRequestId
        )
        val omid = omidSession
        if (omid != null) {
            try {
                val container = omid.session
                if (container != null) {
                    SdkLogger.debug("BMAS:OMID", "firstQuartile")
                    // checkSession runs before publish, and any exception from either is caught
                    // below and only logged.
                    ArgumentChecks.checkSession(container.adSession)
                    container.adSession.statePublisher.publish("firstQuartile")
                }
            } catch (e: Exception) {
                AdLog.logError(e, "BMAS:OMID", e)
            }
        }
    }

    fun trackMidpoint() {
        val adData = this.adData
        val adRequestId = this.adRequestId
        ProgressEvent.trackProgressEvents(adData.progressEvents.filter { it.progressPercentage == 0.5f },
            adData,
            adRequestId
        )
        val omid = omidSession
        if (omid != null) {
            try {
                val container = omid.session
                if (container != null) {
                    SdkLogger.debug("BMAS:OMID", "midpoint")
                    ArgumentChecks.checkSession(container.adSession)
                    container.adSession.statePublisher.publish("midpoint")
                }
            } catch (e: Exception) {
                AdLog.logError(e, "BMAS:OMID", e)
            }
        }
    }

    fun trackThirdQuartile() {
        val adData = this.adData
        val adRequestId = this.adRequestId
        ProgressEvent.trackProgressEvents(adData.progressEvents.filter { it.progressPercentage == 0.75f },
            adData,
            adRequestId
        )
        val omid = omidSession
        if (omid != null) {
            try {
                val container = omid.session
                if (container != null) {
                    SdkLogger.debug("BMAS:OMID", "thirdQuartile")
                    ArgumentChecks.checkSession(container.adSession)
                    container.adSession.statePublisher.publish("thirdQuartile")
                }
            } catch (e: Exception) {
                AdLog.logError(e, "BMAS:OMID", e)
            }
        }
    }

    /**
     * Both the pause tracking URLs and the OMID pause are gated on visible being false.
     */
    open fun pause() {
        if (!visible) {
            val adData = this.adData
            val adRequestId = this.adRequestId

            TrackingEvent.fireEvents(adData.pauseEvents, adData, adRequestId)
        }
        if (!visible) {
            val omid = omidSession
            if (omid != null) {
                try {
                    val container = omid.session
                    if (container != null) {
                        SdkLogger.debug("BMAS:OMID", "pause")
                        ArgumentChecks.checkSession(container.adSession)
                        container.adSession.statePublisher.publish("pause")
                    }
                } catch (e: Exception) {
                    AdLog.logError(e, "BMAS:OMID", e)
                }
            }
        }
    }

    /**
     * Clears clicked, re-syncs the volume observer, dispatches AD_OPENED on the first resume only,
     * then fires resume tracking when visible is false.
     */
    open fun resume() {
        this.clicked = false
        val observer = this.settingsContentObserver
        val hasMinimumVolume = VolumeObserver.isVolumeAtMinimum()
        // The volume may have changed while paused; the listener is told only when the
        // minimum-volume state actually differs.
        if (observer.volumeAtMinimum != hasMinimumVolume) {
            observer.volumeAtMinimum = hasMinimumVolume
            observer.onVolumeChangeListener?.invoke(hasMinimumVolume)
        }

        // The destroyed flag makes AD_OPENED go out only on the first resume call.
        if (!this.destroyed) {
            this.destroyed = true
            AdEvents.dispatchEvent(adId, AdEvents.AdEvent.AdEventType.AD_OPENED)
        }

        if (!this.visible) {
            val adData = this.adData
            val adRequestId = this.adRequestId
            TrackingEvent.fireEvents(adData.resumeEvents, adData, adRequestId)
        }
        if (!this.visible) {
            val omid = omidSession
            if (omid != null) {
                try {
                    val container = omid.session
                    if (container != null) {
                        SdkLogger.debug("BMAS:OMID", "resume")
                        ArgumentChecks.checkSession(container.adSession)
                        container.adSession.statePublisher.publish("resume")
                    }
                } catch (e: Exception) {
                    AdLog.logError(e, "BMAS:OMID", e)
                }
            }
        }
    }

    /**
     * Being final, this always publishes OMID complete. The trackProgress call at the full
     * duration then checks the icon removal point one last time.
     */
    final override fun onVideoCompleted() {
        super.onVideoCompleted()
        val omid = omidSession
        if (omid != null) {
            try {
                val container = omid.session
                if (container != null) {
                    SdkLogger.debug("BMAS:OMID", "complete")
                    ArgumentChecks.checkSession(container.adSession)
                    container.adSession.statePublisher.publish("complete")
                }
            } catch (e: Exception) {
                AdLog.logError(e, "BMAS:OMID", e)
            }
        }
        trackProgress(videoDuration)
    }

    open fun onVideoSkipped() {
        val omid = omidSession
        if (omid != null) {
            try {
                val container = omid.session
                if (container != null) {
                    SdkLogger.debug("BMAS:OMID", "skipped")
                    ArgumentChecks.checkSession(container.adSession)
                    container.adSession.statePublisher.publish("skipped")
                }
            } catch (e: Exception) {
                AdLog.logError(e, "BMAS:OMID", e)
            }
        }
    }

    /**
     * Shows the icon creative once progress reaches its width value and removes it once progress
     * reaches width plus height; a height of -1 leaves the icon up. For example, with width 5000
     * and height 3000, nothing happens before 5000 ms. The first call at or past 5000 adds the
     * icon and fires its view trackers, and every call from 8000 on posts a removal.
     */
    fun trackProgress(progressMs: Int) {
        val creative = adData.iconCreative ?: return
        if (!started) {
            if (progressMs < creative.width) {
                return
            }
            started = true
            // The add is posted to the main looper. The IconView is built once and cached on the
            // resource's view field, so later adds reuse it.
            Handler(Looper.getMainLooper()).post {
                val iconAsset = creative.vastResource
                val clickListener = SessionClickHandler(this)
                var iconView = iconAsset.view as IconView?
                if (iconView == null) {
                    iconView = IconView(context, iconAsset, ClickListenerAdapter(clickListener))
                    iconAsset.view = iconView
                }
                view.addIcon(iconView)
            }
            // View trackers fire immediately rather than inside the posted block, and only once,
            // since started is now true.
            TrackingEvent.fireEvents(creative.viewTrackers, creative.parentVastAdData)
            return
        }
        if (creative.height == -1 || progressMs < creative.width + creative.height) {
            return
        }
        Handler(Looper.getMainLooper()).post {
            view.removeIcons()
        }
    }

    /**
     * Receives the playback position in milliseconds.
     */
    interface ProgressListener {
        fun onProgress(progressMs: Int)
    }
}
