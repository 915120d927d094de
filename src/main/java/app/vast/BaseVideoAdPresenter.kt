package app.vast

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.eltetor.mobileadssdk.internal.AdSpec
import com.eltetor.mobileadssdk.internal.AdViewController
import com.eltetor.mobileadssdk.internal.ClickListenerAdapter
import com.eltetor.mobileadssdk.internal.ErrorMessage
import com.eltetor.mobileadssdk.internal.IconClickListener
import com.eltetor.mobileadssdk.internal.MuteListener
import com.eltetor.mobileadssdk.internal.WeakListenerRegistry

abstract class BaseVideoAdPresenter(
    view: VastViewControl,
    context: Context
) : AdViewController(view, context) {
    var finished: Boolean = false
    var omidSession: OmidSession? = null
    var started: Boolean = false
    var progressListener: ProgressListener? = null
    var stateFlag: Boolean = false
    val view: VastView = view
    val context: Context = context

    open fun initAd(adData: AdData) {
        adId = adData.adId
        val bestAd: MediaFile?
        if (adData.uniqueTags.isEmpty()) {
            bestAd = null
        } else {
            // keep the first media file with the highest score for the screen size
            var best: MediaFile? = null
            for (candidate in adData.uniqueTags) {
                if (best != null) {
                    // Fullscreen types are scored against the oriented screen size; other types
                    // pass -1 for both dimensions.
                    val fullscreen =
                        adData.type == AdSpec.AdType.INTERSTITIAL || adData.type == AdSpec.AdType.REWARDED
                    val candidateScore = candidate.computeScore(
                        if (fullscreen) ScreenSize.getOrientedHeight() else -1,
                        if (fullscreen) ScreenSize.getOrientedWidth() else -1
                    )
                    val bestScore = best.computeScore(
                        if (fullscreen) ScreenSize.getOrientedHeight() else -1,
                        if (fullscreen) ScreenSize.getOrientedWidth() else -1
                    )
                    if (!(candidateScore > bestScore)) {
                        continue
                    }
                }
                best = candidate
            }
            bestAd = best
        }

        this.adMarkup = bestAd
        this.adRenderer = adData.creative
        this.trackingSession = adData.linearCreative?.vpaidPlayer
        this.adData = adData
        // Playback needs either a media URL or a VPAID player. Without both, only the error is
        // reported and no receiver or volume observer is set up.
        if (adData.mediaUrl == null && trackingSession == null) {
            reportError(ErrorMessage.MEDIA_URL_AND_VPAID_MISSING.message)
        } else {
            val receiver = eventReceiver
            // register the receiver only once
            val registered = synchronized(receiver) {
                // Checks by identity across every registered list, so the same receiver is never
                // registered twice.
                WeakListenerRegistry.listeners.any { entry -> entry.value.any { it.get() === receiver } }
            }
            if (!registered) {
                WeakListenerRegistry.register(eventReceiver, adId)
            }
            val observer = VolumeObserver(Handler(Looper.getMainLooper()))
            settingsContentObserver = observer
            val muteListener = MuteListener(this)
            observer.onVolumeChangeListener = muteListener
            // Reports the current mute state right away, so listeners have it before any volume
            // change happens.
            muteListener.invoke(observer.currentVolumeAtMinimum)
            // Passing true also notifies on changes under descendant settings URIs.
            appContext.contentResolver.registerContentObserver(
                Settings.System.CONTENT_URI,
                true,
                settingsContentObserver
            )
        }
        // An OMID session exists only when there are verifications. Otherwise omidSession stays
        // null and every OMID call below is skipped.
        if (!adData.omidVerifications.isEmpty()) {
            activeOmidSession = OmidSession(adData).also { omidSession = it }
        }
    }

    override fun onShown() {
        super.onShown()
        val omid = omidSession
        if (omid != null) {
            // OMID failures are reported and swallowed, so measurement errors never interrupt
            // playback.
            try {
                val container = omid.session
                if (container != null) {
                    Logger2.debug("BMAS:OMID", "volumeChange isMuted: true")
                    container.setVolume(1.0f)
                }
            } catch (e: Exception) {
                ErrorReporter.report(e, "BMAS:OMID", e)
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
                    Logger2.debug("BMAS:OMID", "volumeChange isMuted: false")
                    container.setVolume(0.0f)
                }
            } catch (e: Exception) {
                ErrorReporter.report(e, "BMAS:OMID", e)
            }
        }
    }

    fun trackStart() {
        finished = true
        val adData = this.adData
        // Only events at offset 0 fire here, and the playhead passed is 0.
        val startEvents = adData.timeOffsetEvents.filter { it.offsetMs == 0 }
        TrackingEvent.fireEventsWithMacros(
            startEvents,
            adData.trackingValue,
            adData.trackingExtra,
            0,
            adData.mediaUrl,
            adData.type == AdSpec.AdType.INTERSTITIAL,
            adData.type == AdSpec.AdType.INTERSTITIAL || adData.type == AdSpec.AdType.REWARDED
        )
        val omid = omidSession
        if (omid != null) {
            val duration = videoDuration
            val muted = this.adData.muted
            try {
                val container = omid.session
                if (container != null) {
                    Logger2.debug("BMAS:OMID", "start")
                    // Duration is converted from milliseconds to seconds, e.g. 15000 becomes
                    // 15.0f.
                    container.start(duration.toFloat() / 1000, if (muted) 1.0f else 0.0f)
                }
            } catch (e: Exception) {
                ErrorReporter.report(e, "BMAS:OMID", e)
            }
        }
        WeakListenerRegistry.dispatchEvent(adId, WeakListenerRegistry.Listener.AdEventType.AD_VIDEO_STARTED)
    }

    fun trackFirstQuartile() {
        val adData = this.adData
        val adRequestId = this.adRequestId
        // Exact float equality works here because 0.25f, 0.5f and 0.75f are exactly representable;
        // stored percentages must hold these same values.
        ProgressEvent.trackProgressEvents(adData.progressEvents.filter { it.progressPercentage == 0.25f },
            adData,
            adRequestId
        )
        val omid = omidSession
        if (omid != null) {
            try {
                val container = omid.session
                if (container != null) {
                    Logger2.debug("BMAS:OMID", "firstQuartile")
                    SessionChecks.ensureActive(container.adSession)
                    container.adSession.statePublisher.publish("firstQuartile")
                }
            } catch (e: Exception) {
                ErrorReporter.report(e, "BMAS:OMID", e)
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
                    Logger2.debug("BMAS:OMID", "midpoint")
                    SessionChecks.ensureActive(container.adSession)
                    container.adSession.statePublisher.publish("midpoint")
                }
            } catch (e: Exception) {
                ErrorReporter.report(e, "BMAS:OMID", e)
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
                    Logger2.debug("BMAS:OMID", "thirdQuartile")
                    SessionChecks.ensureActive(container.adSession)
                    container.adSession.statePublisher.publish("thirdQuartile")
                }
            } catch (e: Exception) {
                ErrorReporter.report(e, "BMAS:OMID", e)
            }
        }
    }

    /**
     * Tracking and the OMID pause are sent only while not visible.
     */
    open fun pause() {
        if (!visible) {
            val adData = this.adData
            val adRequestId = this.adRequestId

            TrackingEvent.fireEvents(adData.companionAds, adData, adRequestId)
        }
        if (!visible) {
            val omid = omidSession
            if (omid != null) {
                try {
                    val container = omid.session
                    if (container != null) {
                        Logger2.debug("BMAS:OMID", "pause")
                        SessionChecks.ensureActive(container.adSession)
                        container.adSession.statePublisher.publish("pause")
                    }
                } catch (e: Exception) {
                    ErrorReporter.report(e, "BMAS:OMID", e)
                }
            }
        }
    }

    open fun resume() {
        this.clicked = false
        val observer = this.settingsContentObserver
        val hasMinimumVolume = VolumeObserver.hasMinimumVolume()
        // The listener is told only when the minimum-volume state differs from the last one seen,
        // which avoids duplicate callbacks.
        if (observer.currentVolumeAtMinimum != hasMinimumVolume) {
            observer.currentVolumeAtMinimum = hasMinimumVolume
            observer.onVolumeChangeListener?.invoke(hasMinimumVolume)
        }

        // The flag makes AD_OPENED fire only on the first resume.
        if (!this.destroyed) {
            this.destroyed = true
            WeakListenerRegistry.dispatchEvent(adId, WeakListenerRegistry.Listener.AdEventType.AD_OPENED)
        }

        if (!this.visible) {
            val adData = this.adData
            val adRequestId = this.adRequestId
            TrackingEvent.fireEvents(adData.adTitleEvents, adData, adRequestId)
        }
        if (!this.visible) {
            val omid = omidSession
            if (omid != null) {
                try {
                    val container = omid.session
                    if (container != null) {
                        Logger2.debug("BMAS:OMID", "resume")
                        SessionChecks.ensureActive(container.adSession)
                        container.adSession.statePublisher.publish("resume")
                    }
                } catch (e: Exception) {
                    ErrorReporter.report(e, "BMAS:OMID", e)
                }
            }
        }
    }

    final override fun onVideoCompleted() {
        super.onVideoCompleted()
        val omid = omidSession
        if (omid != null) {
            try {
                val container = omid.session
                if (container != null) {
                    Logger2.debug("BMAS:OMID", "complete")
                    SessionChecks.ensureActive(container.adSession)
                    container.adSession.statePublisher.publish("complete")
                }
            } catch (e: Exception) {
                ErrorReporter.report(e, "BMAS:OMID", e)
            }
        }
        // Runs a final progress check at the full duration, so icon removal is evaluated even if
        // the last progress tick came earlier.
        trackProgress(videoDuration)
    }

    override fun onVideoSkipped() {
        super.onVideoSkipped()
        val omid = omidSession
        if (omid != null) {
            try {
                val container = omid.session
                if (container != null) {
                    Logger2.debug("BMAS:OMID", "skipped")
                    SessionChecks.ensureActive(container.adSession)
                    container.adSession.statePublisher.publish("skipped")
                }
            } catch (e: Exception) {
                ErrorReporter.report(e, "BMAS:OMID", e)
            }
        }
    }

    /**
     * creative.width is the icon start offset and creative.height its display length, both in ms,
     * with height -1 meaning the icon is never removed. For example, width 2000 and height 5000
     * show the icon on the first call at 2000 ms or later, then remove it on calls at 7000 ms or
     * later.
     */
    fun trackProgress(progressMs: Int) {
        val creative = adData.creative ?: return
        if (!started) {
            if (progressMs < creative.width) {
                return
            }
            started = true
            // View changes are posted to the main looper so they run on the UI thread whichever
            // thread calls this.
            Handler(Looper.getMainLooper()).post {
                val iconAsset = creative.iconAsset
                val clickListener = IconClickListener(this)
                // The icon view is cached on the asset and reused, so a second show does not build
                // a new view.
                var iconView = iconAsset.cachedView as IconView?
                if (iconView == null) {
                    iconView = IconView(context, iconAsset, ClickListenerAdapter(clickListener))
                    iconAsset.cachedView = iconView
                }
                view.addIcon(iconView)
            }
            // View trackers fire only once, on the call that sets started.
            TrackingEvent.fireEvents(creative.viewTrackers, creative.trackingContext)
            // Returning here means removal is checked no earlier than the next call.
            return
        }
        if (creative.height == -1 || progressMs < creative.width + creative.height) {
            return
        }
        // This posts a removal on every call past the end offset, not just the first.
        Handler(Looper.getMainLooper()).post {
            view.removeIcons()
        }
    }

    interface ProgressListener {
        fun onProgress(progressMs: Int)
    }
}
