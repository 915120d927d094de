/*
 * Runs one fullscreen ad unit as a state machine over AdState, driven by load() and show(). Each
 * request goes through transit, which checks the current state and then moves, fails with an
 * event, or does nothing. Loading starts requestAd, which runs on IO: it asks the server for a
 * VAST URL, reuses a cached ad or loads the VAST, builds the VPAID view on the main thread and
 * stores the ad in AdCache. Outcomes come back as AdEvents keyed by identityHash and are handled
 * in onEvent on the main thread, which updates the state and notifies adListener. A timeout
 * runnable on the main handler covers each request. Whenever the state ends at AD_UNLOADED, the
 * held ad and its view are released.
 */
package com.eltetor.mobileadssdk.internal

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import api.AdListener
import api.RewardedAd
import com.eltetor.mobileadssdk.adviews.FullscreenAdActivity
import com.eltetor.mobileadssdk.internal.AdEvents.AdEvent
import app.vast.AdCache
import app.vast.AdRequestConfig
import app.vast.AdResponse
import app.vast.AdSessionInfo
import core.AdState
import core.TransitionResult
import app.vast.TrackingEvent
import app.vast.VastAd
import java.net.HttpURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.SdkLogger

/**
 * Also receives its own events back from AdEvents, so state changes caused by failures or loads
 * happen in onEvent, not where the event is raised.
 */
class AdController(
    private val adUnitId: String,
    private val adContext: Context,
    private val adType: AdMetadata.AdType
) : AdEvents.AdEventListener {
    /**
     * Called only from onEvent, inside coroutines on Dispatchers.Main, so callbacks arrive on the
     * main thread.
     */
    var adListener: AdListener? = null
    private var adInstance: VastAd? = null
    /**
     * Set once at construction: if the SDK is not yet initialized the ad starts in AD_NEW, and
     * load() or show() later move it to AD_UNLOADED when the flag has become true.
     */
    private var state: AdState =
        if (EltetorMobileAdsInternal.initialized) AdState.AD_UNLOADED else AdState.AD_NEW
    /**
     * Any type other than REWARDED is labelled Interstitial, giving for example "(UnitID: abc)
     * Rewarded".
     */
    private val logPrefix = "(UnitID: $adUnitId) " +
        if (adType == AdMetadata.AdType.REWARDED) "Rewarded" else "Interstitial"
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Posted by requestAd to fire after AdRequestConfig.maxTimeout milliseconds; it is removed in
     * reportFailure, on reaching AD_LOADED and when a new request re-arms it.
     */
    private val timeoutRunnable = Runnable {
        val err = ErrorMessage.LOADING_TIMED_OUT
            .format(AdRequestConfig.maxTimeout)
        reportFailure(err, Log.INFO)
    }

    /**
     * The key for this controller in AdEvents, in the intent for the fullscreen activity and as
     * the ad's ownerHash, so every one of them must use this same value.
     */
    val identityHash by lazy { hashCode() }

    private companion object {
        const val TAG = "BMAS"
    }

    init {
        // Registering during construction makes the controller receive events before its first
        // load or show.
        AdEvents.register(this, identityHash)
    }

    /**
     * For example, in AD_NEW with the SDK still uninitialized, the AD_UNLOADED step is skipped and
     * transit(AD_LOADING) from AD_NEW reports a "not initialized" load failure.
     */
    fun load() {
        SdkLogger.info(TAG, "$logPrefix ad loading")
        if (state == AdState.AD_NEW) {
            if (EltetorMobileAdsInternal.initialized) {
                transit(AdState.AD_UNLOADED)
            }
        }
        transit(AdState.AD_LOADING)
    }

    /**
     * Same promotion out of AD_NEW as load(); the AD_SHOWING request then only succeeds from
     * AD_LOADED.
     */
    fun show() {
        SdkLogger.info(TAG, "$logPrefix ad showing")
        if (state == AdState.AD_NEW) {
            if (EltetorMobileAdsInternal.initialized) {
                transit(AdState.AD_UNLOADED)
            }
        }
        transit(AdState.AD_SHOWING)
    }

    /**
     * Only raises an AD_LOAD_FAILED event; the state moves to AD_UNLOADED later in onEvent. The
     * timeout is cancelled first so the same load is not also reported as timed out.
     */
    private fun reportFailure(
        message: String? = null,
        logLevel: Int = Log.ERROR,
        exception: Exception? = null
    ) {
        mainHandler.removeCallbacks(timeoutRunnable)
        // The detail is the explicit message if given, else "ClassName: message" from the
        // exception, else an empty string.
        AdEvents.dispatchEvent(
            identityHash,
            AdEvent.AdEventType.AD_LOAD_FAILED,
            message ?: exception?.let { "${it::class.java.canonicalName}: ${it.message}" }
            ?: "",
            logLevel
        )
    }

    /**
     * Each event gets its own coroutine on Dispatchers.Main, so events dispatched from the IO
     * coroutine in requestAd are handled on the main thread.
     */
    override fun onEvent(event: AdEvent) {
        CoroutineScope(Dispatchers.Main).launch {
            when (event.type) {
                AdEvent.AdEventType.AD_LOADED -> {
                    SdkLogger.info(TAG, "$logPrefix ad loaded")
                    // Only moves the state from AD_LOADING; a repeat AD_LOADED raised from
                    // AD_LOADED is ignored by transit, but onAdLoaded below is still called.
                    transit(AdState.AD_LOADED)
                    adListener?.onAdLoaded(adUnitId)
                }

                AdEvent.AdEventType.AD_LOAD_FAILED -> {
                    SdkLogger.logInternal(event.code, TAG, "$logPrefix ad load failed. ${event.detail}")
                    // Accepted from every state, so a load failure also discards an ad that is
                    // loaded or showing, including one raised by a VPAID warning. From AD_NEW it
                    // moves the ad to AD_UNLOADED.
                    transit(AdState.AD_UNLOADED)
                    adListener?.onAdLoadFailed(adUnitId, event.detail)
                }

                AdEvent.AdEventType.AD_CLOSED -> {
                    SdkLogger.info(TAG, "$logPrefix ad closed")
                    // A load started while the ad was showing goes on.
                    if (state == AdState.AD_SHOWING) transit(AdState.AD_UNLOADED)
                    adListener?.onAdClosed(adUnitId)
                }

                AdEvent.AdEventType.AD_SHOW_FAILED -> {
                    SdkLogger.error(TAG, "$logPrefix ad show failed. ${event.detail}")
                    // After a failed show the ad is dropped, so the caller must load again before
                    // the next show.
                    transit(AdState.AD_UNLOADED)
                    adListener?.onAdShowFailed(adUnitId, event.detail)
                }

                AdEvent.AdEventType.AD_VIDEO_STARTED -> {
                    SdkLogger.info(TAG, "$logPrefix ad video started")
                    adListener?.onAdVideoStarted(adUnitId)
                }

                AdEvent.AdEventType.AD_VIDEO_COMPLETED -> {
                    SdkLogger.info(TAG, "$logPrefix ad video completed")
                    adListener?.onAdVideoCompleted(adUnitId)
                }

                AdEvent.AdEventType.AD_OPENED -> {
                    SdkLogger.info(TAG, "$logPrefix ad opened")
                    adListener?.onAdOpened(adUnitId)
                }

                AdEvent.AdEventType.AD_IMPRESSION -> {
                    SdkLogger.info(TAG, "$logPrefix ad impression")
                    adListener?.onAdImpression(adUnitId)
                }

                AdEvent.AdEventType.AD_CLICKED -> {
                    SdkLogger.info(TAG, "$logPrefix ad clicked")
                    adListener?.onAdClicked(adUnitId)
                }

                AdEvent.AdEventType.AD_USER_REWARDED -> {
                    val listener = adListener
                    // Rewards reach only listeners that implement RewardedAdListener; for any
                    // other listener the event is dropped with no log.
                    if (listener is RewardedAd.RewardedAdListener) {
                        SdkLogger.info(TAG, "$logPrefix ad user rewarded")
                        listener.onUserRewarded(adUnitId)
                    }
                }

                else -> {
                }
            }
        }
    }

    // Moves the ad towards the requested state; requests that don't fit the current state are rejected or ignored
    private fun transit(target: AdState) {
        // Every branch logs through transition before it changes the state, so the log shows the
        // old state as the source.
        when (state) {
            // Ad is constructed but the SDK is not initialized yet
            AdState.AD_NEW -> when (target) {
                AdState.AD_NEW -> {
                    // Logged as success only; the state stays AD_NEW.
                    transition(target, TransitionResult.SUCCESS)
                }

                AdState.AD_UNLOADED -> {
                    transition(target, TransitionResult.SUCCESS)
                    state = AdState.AD_UNLOADED
                }

                AdState.AD_LOADING -> {
                    transition(target, TransitionResult.FAILURE)
                    // The failure event comes back through onEvent as AD_LOAD_FAILED, which then
                    // moves AD_NEW to AD_UNLOADED.
                    reportFailure(
                        "Example Ads SDK is not initialized. Call EltetorMobileAds.initialize()",
                        Log.WARN
                    )
                }

                AdState.AD_SHOWING -> {
                    transition(target, TransitionResult.FAILURE)
                    // Raised as an event so the caller gets onAdShowFailed, and the ad moves to
                    // AD_UNLOADED from there.
                    AdEvents.dispatchEvent(
                        identityHash,
                        AdEvent.AdEventType.AD_SHOW_FAILED,
                        "Example Ads SDK is not initialized. Call EltetorMobileAds.initialize()"
                    )
                }

                else -> {
                    transition(target, TransitionResult.IGNORED)
                }
            }

            // No ad is loaded
            AdState.AD_UNLOADED -> when (target) {
                AdState.AD_UNLOADED -> {
                    transition(target, TransitionResult.SUCCESS)
                }

                AdState.AD_LOADING -> {
                    transition(target, TransitionResult.SUCCESS)
                    // The state is set before requestAd, so a second load during the request goes
                    // to the AD_LOADING branch and is refused.
                    state = AdState.AD_LOADING
                    requestAd()
                }

                AdState.AD_SHOWING -> {
                    transition(target, TransitionResult.FAILURE)
                    AdEvents.dispatchEvent(
                        identityHash,
                        AdEvent.AdEventType.AD_SHOW_FAILED,
                        "Ad must be loaded first"
                    )
                }

                else -> {
                    transition(target, TransitionResult.IGNORED)
                }
            }

            // An ad request is in progress
            AdState.AD_LOADING -> when (target) {
                AdState.AD_UNLOADED -> {
                    transition(target, TransitionResult.SUCCESS)
                    state = AdState.AD_UNLOADED
                }

                AdState.AD_LOADING -> {
                    transition(target, TransitionResult.FAILURE)
                    SdkLogger.info(TAG, "$logPrefix ad is already loading")
                }

                AdState.AD_LOADED -> {
                    transition(target, TransitionResult.SUCCESS)
                    state = AdState.AD_LOADED
                    // Loaded tracking events fire only here, on the first move into AD_LOADED, and
                    // only if an ad instance is held.
                    adInstance?.let {
                        TrackingEvent.fireEvents(it.loadedEvents, it)
                    }
                    // Stops the pending timeout so it cannot report a failure for an ad that has
                    // already loaded.
                    mainHandler.removeCallbacks(timeoutRunnable)
                }

                AdState.AD_SHOWING -> {
                    transition(target, TransitionResult.FAILURE)
                    AdEvents.dispatchEvent(
                        identityHash,
                        AdEvent.AdEventType.AD_SHOW_FAILED,
                        "Ad must be loaded first"
                    )
                }

                else -> {
                    transition(target, TransitionResult.IGNORED)
                }
            }

            // Ad is loaded and ready to be shown
            AdState.AD_LOADED -> when (target) {
                AdState.AD_UNLOADED -> {
                    transition(target, TransitionResult.SUCCESS)
                    state = AdState.AD_UNLOADED
                }

                AdState.AD_LOADING -> {
                    // Ad is already loaded, report it as loaded again
                    transition(target, TransitionResult.IGNORED)
                    SdkLogger.info(TAG, "$logPrefix ad was loaded from previous call")
                    AdEvents.dispatchEvent(
                        identityHash,
                        AdEvent.AdEventType.AD_LOADED
                    )
                }

                AdState.AD_SHOWING -> {
                    transition(target, TransitionResult.SUCCESS)
                    state = AdState.AD_SHOWING
                    // The extras carry this controller's identityHash and unit id to
                    // FullscreenAdActivity.
                    val intent = Intent(adContext, FullscreenAdActivity::class.java)
                    intent.putExtra("AD_IDENTIFIER", identityHash)
                    intent.putExtra("UNIT_ID", adUnitId)
                    adContext.startActivity(intent)
                }

                else -> {
                    transition(target, TransitionResult.IGNORED)
                }
            }

            // Ad has been shown and is on screen
            AdState.AD_SHOWING -> when (target) {
                AdState.AD_UNLOADED -> {
                    transition(target, TransitionResult.SUCCESS)
                    state = AdState.AD_UNLOADED
                }

                AdState.AD_LOADING -> {
                    transition(target, TransitionResult.SUCCESS)
                    // Starting a new request while showing leaves the on-screen ad in place;
                    // AD_CLOSED then keeps the state at AD_LOADING.
                    state = AdState.AD_LOADING
                    requestAd()
                }

                AdState.AD_SHOWING -> {
                    transition(target, TransitionResult.IGNORED)
                    SdkLogger.info(TAG, "$logPrefix ad is already showing")
                }

                else -> {
                    transition(target, TransitionResult.IGNORED)
                }
            }
        }
        // Runs after every branch, even an AD_UNLOADED-to-AD_UNLOADED no-op, so whenever the ad
        // ends up unloaded it is released.
        if (state == AdState.AD_UNLOADED) {
            // Remove video ad from ad container
            val vpaidAdView = adInstance?.vpaidCreative?.vpaidPlayer
            // The view is detached from its container before the reference is dropped, so no
            // displayed view is left holding a released ad.
            val parent = vpaidAdView?.parent as ViewGroup?
            if (parent != null) {
                vpaidAdView?.let { parent.removeView(it) }
            }
            adInstance = null
        }
    }

    // Logs a requested state change together with its outcome
    private fun transition(target: AdState, result: TransitionResult) {
        // For example, the log line "SUCCESS AD_UNLOADED -> AD_LOADING" is written at the log
        // level of the given result.
        SdkLogger.logInternal(
            result.logLevel,
            "$TAG:AD_STATE",
            "${result.name} ${state.name} -> ${target.name}"
        )
    }

    private fun requestAd() {
        // Removing before posting leaves at most one timeout pending for this controller.
        mainHandler.removeCallbacks(timeoutRunnable)
        mainHandler.postDelayed(timeoutRunnable, AdRequestConfig.maxTimeout.toLong())

        val adSession = AdSessionInfo(
            adUnitId,
            EltetorMobileAdsInternal.adapterVersion,
            EltetorMobileAdsInternal.adapterName,
            EltetorMobileAdsInternal.getAppVersion(adContext),
            EltetorMobileAdsInternal.appBundle,
            EltetorMobileAdsInternal.device
        )
        // The network call and VAST loading run on a new IO scope that is not tied to the
        // controller's lifetime.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val result = HttpClient.makePostRequest(
                    HttpClient.serverUrl("https://ads.example/vast/ad"),
                    adSession,
                    AdDataMapper
                )
                when (result.code) {
                    HttpURLConnection.HTTP_OK -> {
                        // A null body or a response without a vastUrl ends in a VAST_URL_NULL
                        // failure.
                        val adResponse = result.value as AdResponse?
                        val vastUrl = adResponse?.vastUrl
                        if (vastUrl == null) {
                            reportFailure(ErrorMessage.VAST_URL_NULL.messageFormat)
                            return@launch
                        }
                        SdkLogger.info(
                            TAG,
                            "$logPrefix ad VAST URL request succeed, VAST URL: $vastUrl"
                        )
                        // An unused ad cached for this unit is used first; the VAST is fetched
                        // only when none is cached, and fetch errors go to reportFailure through
                        // the callback.
                        val unusedAd = AdCache.popUnusedAd(adUnitId) as VastAd?
                        adInstance = unusedAd
                            ?: VastLoader.instance.loadVast(vastUrl) {
                                reportFailure(it)
                            }
                        // If no ad was obtained, the coroutine stops here and raises no event of
                        // its own.
                        val vastAd = adInstance ?: return@launch
                        // Links the ad to this controller's events, because later dispatches use
                        // ownerHash as their key.
                        vastAd.ownerHash = identityHash
                        vastAd.type = adType
                        val vpaidCreative = vastAd.vpaidCreative
                        // An ad with an id but no VPAID creative counts as loaded. If it has
                        // neither, it is a parse error.
                        if (vpaidCreative == null && vastAd.adId != null) {
                            // Ad without a VPAID creative loaded successfully
                            AdEvents.dispatchEvent(
                                vastAd.ownerHash,
                                AdEvent.AdEventType.AD_LOADED
                            )
                        } else {
                            // Reached when the ad has neither an id nor a VPAID creative, which
                            // counts as a parse error.
                            if (vpaidCreative == null) {
                                reportFailure(ErrorMessage.AD_PARSE_ERROR.messageFormat)
                                return@launch
                            }
                            // The VPAID view is built on the main thread, as Android requires for
                            // creating views.
                            withContext(Dispatchers.Main) {
                                // The creative is read again inside the main-thread block instead
                                // of using the earlier local copy.
                                val creative = vastAd.vpaidCreative
                                if (creative != null) {
                                    val vpaidAdView =
                                        VpaidAdView(adContext, creative, vastAd.ownerHash)
                                    vpaidAdView.setVpaidFailListener(object :
                                        VpaidAdView.VpaidFailListener {
                                        // A VPAID failure becomes a show failure for this
                                        // controller, while a warning is reported as a load
                                        // failure.
                                        override fun onVpaidFail(error: String) {
                                            AdEvents.dispatchEvent(
                                                identityHash,
                                                AdEvent.AdEventType.AD_SHOW_FAILED,
                                                error
                                            )
                                        }

                                        override fun onVpaidWarning(warning: String) {
                                            reportFailure(warning)
                                        }
                                    })
                                    // The view is stored on the creative, where transit later
                                    // finds it and detaches it when the ad is unloaded.
                                    creative.vpaidPlayer = vpaidAdView
                                }
                            }
                        }
                        // Reached for both the no-VPAID and the VPAID path; the ad is cached with
                        // this controller after any view has been built.
                        AdCache.putAd(adUnitId, vastAd, this@AdController)
                    }

                    HttpURLConnection.HTTP_NO_CONTENT -> {
                        // Server does not have ads available currently
                        reportFailure(
                            ErrorMessage.NO_ADS_AVAILABLE.format(
                                result.code,
                                result.message
                            ),
                            Log.INFO
                        )
                    }

                    else -> {
                        // Server response with an unhandled status code
                        val errorMessage =
                            ErrorMessage.BAD_RESPONSE.format(result.code, result.message)
                        // Codes are grouped by their hundreds: 404 or 500 gives WARN, while 302
                        // gives INFO, so codes from 100 to 399 other than 200 and 204 are logged
                        // at INFO and the rest, including 0, at WARN.
                        if (result.code / 100 < 1 || result.code / 100 > 3) {
                            reportFailure(errorMessage, Log.WARN)
                        } else {
                            reportFailure(errorMessage, Log.INFO)
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception in the request or its handling, including the cast of the
                // response, becomes a load failure whose detail is built from the exception's
                // class name and message.
                reportFailure(exception = e)
            }
        }
    }
}
