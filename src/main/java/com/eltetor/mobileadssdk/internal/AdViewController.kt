package com.eltetor.mobileadssdk.internal

import android.content.Context
import android.graphics.Point
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.browser.customtabs.CustomTabsIntent
import com.safedk.android.utils.Logger
import app.logging.SdkLogger
import app.vast.AdLog
import app.vast.OmidSession
import app.vast.VastAd
import app.vast.VastAdCreative
import app.vast.VastCreative
import app.vast.AdShowFailureListener
import app.vast.CompanionView
import app.vast.TrackingEvent.TrackingEventDispatcher
import app.vast.VastListener
import app.vast.VastViewControl
import app.vast.VolumeObserver

/**
 * Base controller of an ad view, handling tracking, clicks and lifecycle events.
 *
 */
abstract class AdViewController(
    view: VastViewControl,
    @JvmField val context: Context,
) {
    /**
     * Read by every tracking callback; calling one before this is set throws.
     */
    lateinit var adData: VastAd

    /**
     * The companion shown as the end card.
     */
    @JvmField
    var companion: VastAdCreative? = null

    @JvmField
    var iconCreative: VastCreative? = null

    @JvmField
    var vpaidPlayer: VpaidAdView? = null

    /**
     * Content observer, unregistered in [release].
     */
    lateinit var settingsContentObserver: VolumeObserver

    /**
     * Flag indicating whether the ad was clicked.
     */
    @JvmField
    var clicked: Boolean = false

    /**
     * The view control notified when the ad completes.
     */
    @JvmField
    val viewControl: VastListener = view

    /**
     * Visibility flag of the view.
     */
    @JvmField
    var visible: Boolean = false

    @JvmField
    var omidSession: OmidSession? = null

    @JvmField
    var closeListener: CloseListener? = null

    /**
     * Used for sending reward event for when the video completed event is triggered.
     */
    @JvmField
    var rewardListener: RewardListener? = null

    /**
     * Stays null until assigned, and is passed as is to the tracker dispatches.
     */
    @JvmField
    var adRequestId: Int? = null

    /**
     * Flag indicating if view is ready to be displayed
     */
    @JvmField
    var finished: Boolean = false

    /**
     * Set when the companion could not be fetched
     */
    @JvmField
    var loadFailed: Boolean = false

    @JvmField
    var destroyed: Boolean = false

    /**
     * Controller's unique ID, used when dispatching ad events
     */
    @JvmField
    var adId: Int = -1

    /**
     * Stays -1 until set; onVideoCompleted passes it to its trackers.
     */
    @JvmField
    var playbackPosition: Int = -1

    /**
     * Ad showing failure listener key
     */
    @JvmField
    val registryKey: AdShowFailureListener = AdShowFailureListener(this)

    /**
     * Method to instantiate CompanionView
     *
     * @return a view that contains the banner of a video ad
     * or a representation of it
     */
    fun createCompanionView(): CompanionView? {
        val resource = companion?.vastResource ?: return null

        // Only the first click fires trackers, dispatches AD_CLICKED and opens a URL, because
        // clicked is never reset here.
        val clickListener: (String?, Point?) -> Unit = { url, point ->
            if (!clicked) {
                clicked = true

                // Dispatch click tracker events
                companion?.let {
                    TrackingEventDispatcher.fireEvents(
                        it.clickTrackers,
                        it.parentVastAdData,
                        clickPosition = point,
                    )
                }

                AdEvents.dispatchEvent(
                    adId,
                    AdEvents.AdEvent.AdEventType.AD_CLICKED,
                )

                // With no URL from the view, the markup label is opened instead.
                openClickUrl(url ?: companion?.label)
            }
        }

        // Reuse the view already attached to the resource
        var companionView = resource.view as CompanionView?

        if (companionView == null) {
            // Stored on the resource so later calls return this same view.
            companionView =
                CompanionView(context, resource) { url, point ->
                    clickListener(url, point)
                }

            resource.view = companionView
        }
        // A companion error sets loadFailed, which later stops onVideoCompleted from calling
        // viewControl.onComplete.
        companionView.listeners.add { message: String ->
            val adData = this.adData
            TrackingEventDispatcher.fireEvents(
                adData.errorTrackers,
                adData,
                adRequestId,
                errorCode = VastErrorCode.UNABLE_TO_FETCH_COMPANION,
            )
            loadFailed = true
            SdkLogger.warn("BMAS", message)
        }

        return companionView
    }

    /**
     * Report show failure event
     *
     * @param templateMessage event data's message template.
     */
    fun reportShowFailed(templateMessage: String?) {
        AdEvents.dispatchEvent(
            adId,
            AdEvents.AdEvent.AdEventType.AD_SHOW_FAILED,
            templateMessage,
        )
    }

    /**
     * Open [url] with a browser.
     *
     * @param url  The URL to be loaded.
     */
    fun openClickUrl(url: String?) {
        // Null or empty URLs are only logged, and no tab opens.
        if (url == null || url.isEmpty()) {
            SdkLogger.error("BMAS", ErrorMessage.CLICK_URL_IS_EMPTY.format(url))
            return
        }

        launchCustomTabsUrl(
            CustomTabsIntent
                .Builder()
                .build(),
            this.context,
            Uri.parse(url),
        )
    }

    /**
     * Event triggered when the ad video finished
     */
    open fun onVideoCompleted() {
        val adData = this.adData

        TrackingEventDispatcher.fireEvents(
            adData.completeEvents,
            adData,
            playbackPosition,
        )

        AdEvents.dispatchEvent(adId, AdEvents.AdEvent.AdEventType.AD_VIDEO_COMPLETED)
        AdEvents.dispatchEvent(adId, AdEvents.AdEvent.AdEventType.AD_USER_REWARDED)

        // Skipped when there is no markup or the companion failed to load. The tracker and reward
        // calls outside this block still run.
        companion?.takeIf { !loadFailed }?.let {
            // Posted to the main looper, so onComplete runs after this method returns and after
            // the trackers below fire.
            Handler(Looper.getMainLooper()).post { this.viewControl.onComplete() }

            TrackingEventDispatcher.fireEvents(
                it.creativeViewTrackers,
                it.parentVastAdData,
            )
        }

        rewardListener?.onComplete()
    }

    /**
     * Event triggered when ad is shown
     */
    fun onImpression() {
        val adData = this.adData

        TrackingEventDispatcher.fireEvents(
            adData.impressions,
            adData,
            adRequestId,
        )

        // OMID errors are logged and swallowed, so AD_IMPRESSION is still dispatched.
        omidSession?.run {
            try {
                adEvents?.let {
                    SdkLogger.debug("BMAS:OMID", "impressionOccurred")
                    it.impressionOccurred()
                }
            } catch (e: Exception) {
                AdLog.logError(e, "BMAS:OMID", e)
            }
        }

        AdEvents.dispatchEvent(adId, AdEvents.AdEvent.AdEventType.AD_IMPRESSION)
    }

    /**
     * Event triggered when ad markup is displayed in the view
     */
    open fun onShown() {
        val adData = this.adData

        adData.shown = true
        TrackingEventDispatcher.fireEvents(
            adData.muteEvents,
            adData,
            adRequestId,
        )
    }

    /**
     * Event triggered when ad was loaded
     */
    open fun onReady() {
        finished = true

        val adData = this.adData

        TrackingEventDispatcher.fireEvents(
            adData.skipEvents,
            adData,
            adRequestId,
        )
    }

    /**
     * Event triggered when ad markup is no longer displayed in the view
     */
    open fun onHidden() {
        val adData = this.adData

        adData.shown = false

        TrackingEventDispatcher.fireEvents(
            adData.unmuteEvents,
            adData,
            adRequestId,
        )
    }

    /**
     * Event triggered when ad was closed
     */
    open fun onClosed() {
        val adData = this.adData

        TrackingEventDispatcher.fireEvents(
            adData.closeEvents,
            adData,
            adRequestId,
        )

        // Finishes the OMID session before AD_CLOSED and the close listener. Nulling it stops
        // release from finishing it again.
        omidSession?.run {
            try {
                adSession?.let {
                    SdkLogger.debug("BMAS:OMID", "finish")
                    it.finish()
                }
                // Not reached if finish throws, so release would try finish once more.
                adSession = null
            } catch (e: Exception) {
                AdLog.logError(e, "BMAS:OMID", e)
            }
        }

        AdEvents.dispatchEvent(adId, AdEvents.AdEvent.AdEventType.AD_CLOSED)

        // Called last, after all close events.
        closeListener?.onClose()
    }

    /**
     * Performs cleaning up of listeners
     */
    fun release() {
        val receiver = registryKey
        // The map's own lock, the one that register, dispatch and prune hold.
        synchronized(AdEvents.listenersByKey) {
            // Removes every listener entry whose referent is this controller's registryKey, across
            // all event types. Event types left with no listeners are dropped. Iterator removal
            // lets this happen during iteration.
            val iterator = AdEvents.listenersByKey.entries.iterator()

            while (iterator.hasNext()) {
                val entry = iterator.next()
                val listeners = entry.value.iterator()

                while (listeners.hasNext()) {
                    if (listeners.next().get() === receiver) {
                        listeners.remove()
                    }
                }

                if (entry.value.isEmpty()) {
                    iterator.remove()
                }
            }
        }

        val contentResolver = context.contentResolver
        // settingsContentObserver must be set before release, or this throws.
        contentResolver.unregisterContentObserver(settingsContentObserver)

        // Finishes the OMID session if onClosed did not already null it.
        omidSession?.run {
            try {
                adSession?.let {
                    SdkLogger.debug("BMAS:OMID", "finish")
                    it.finish()
                }
                adSession = null
            } catch (e: Exception) {
                AdLog.logError(e, "BMAS:OMID", e)
            }
        }
    }

    fun interface CloseListener {
        fun onClose()
    }

    /**
     * Reward listener, called when the video completed event is triggered
     */
    fun interface RewardListener {
        fun onComplete()
    }

    companion object {
        /**
         * Logs the call, then opens [uri] in a custom tab unless it is null.
         */
        @JvmStatic
        fun launchCustomTabsUrl(
            intent: CustomTabsIntent,
            context: Context,
            uri: Uri?,
        ) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/browser/customtabs/CustomTabsIntent;->launchUrl(Landroid/content/Context;Landroid/net/Uri;)V")
            if (uri == null) {
                return
            }
            intent.launchUrl(context, uri)
        }
    }
}
