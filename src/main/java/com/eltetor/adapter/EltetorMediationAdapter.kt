/*
 * Connects the Eltetor ad SDK to AppLovin MAX for interstitial and rewarded ads. MAX first calls
 * initialize, which reads the app id from the server parameters and starts the Eltetor SDK. Each
 * load method then builds a fresh Eltetor ad for the MAX placement id, attaches a listener that
 * turns every Eltetor callback into the matching MAX listener call, and starts loading. The show
 * methods act only on the ad stored by the latest load, so a load must come before its show.
 * onDestroy clears both stored ads.
 */
package com.eltetor.adapter

import android.app.Activity
import app.logging.SdkLogger
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.MaxInterstitialAdapter
import com.applovin.mediation.adapter.MaxRewardedAdapter
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapters.MediationAdapterBase
import com.applovin.sdk.AppLovinSdk
import com.eltetor.mobileadssdk.EltetorMobileAds
import api.InterstitialAd
import api.InterstitialAd.InterstitialAdListener
import api.RewardedAd
import api.RewardedAd.RewardedAdListener

/**
 * Bridges the Eltetor interstitial and rewarded ads into AppLovin MAX. It holds at most one ad of
 * each kind at a time.
 */
class EltetorMediationAdapter(appLovinSdk: AppLovinSdk) : MediationAdapterBase(appLovinSdk),
    MaxInterstitialAdapter, MaxRewardedAdapter {

    /**
     * Tag for every debug line this adapter writes. It is an instance property, not a compile-time
     * constant.
     */
    private val ADAPTER_LOG_TAG = "BMAS:ADPTR_APP_LOVIN"

    /**
     * Set by loadInterstitialAd, read by showInterstitialAd and cleared by onDestroy. It stays
     * null until the first load.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Follows the same lifecycle as interstitialAd, but for the rewarded calls.
     */
    private var rewardedAd: RewardedAd? = null

    override fun getAdapterVersion(): String {
        // This string is also logged and passed to the Eltetor SDK on initialize, so changing it
        // changes what that SDK is told.
        return "2.0.0"
    }

    /**
     * Comes from the Eltetor SDK at call time. It is separate from the fixed adapter version
     * above.
     */
    override fun getSdkVersion(): String {
        return EltetorMobileAds.getVersion()
    }

    /**
     * MAX's completion listener is called once for each of the three known statuses the Eltetor
     * callback reports, so it can be called more than once if that callback fires repeatedly.
     */
    override fun initialize(
        parameters: MaxAdapterInitializationParameters,
        activity: Activity,
        onCompletionListener: MaxAdapter.OnCompletionListener
    ) {
        SdkLogger.debug(
            ADAPTER_LOG_TAG,
            "Initializing Eltetor AppLovin adapter ${getAdapterVersion()}"
        )

        // The cast throws if "app_id" yields null, so initialization fails before the Eltetor SDK
        // is called.
        val appId: String = parameters.serverParameters.getString("app_id") as String

        // Passes the adapter version and "AppLovin" along with the app id. Each Eltetor status is
        // forwarded to MAX under the same name, and any other status is dropped.
        EltetorMobileAds.initialize(activity, appId, getAdapterVersion(), "AppLovin") { initializationStatus, message ->
            when (initializationStatus) {
                // Success reaches MAX with a null message.
                EltetorMobileAds.InitializationStatus.INITIALIZED_SUCCESS -> {
                    SdkLogger.debug(ADAPTER_LOG_TAG,
                        "Eltetor AppLovin adapter initialization successful"
                    )
                    onCompletionListener.onCompletion(
                        MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS,
                        null
                    )
                }
                // The Eltetor message becomes the MAX failure text unchanged.
                EltetorMobileAds.InitializationStatus.INITIALIZED_FAILURE -> {
                    SdkLogger.debug(ADAPTER_LOG_TAG,
                        "Eltetor AppLovin adapter initialization failed: $message"
                    )
                    onCompletionListener.onCompletion(
                        MaxAdapter.InitializationStatus.INITIALIZED_FAILURE,
                        message
                    )
                }
                // INITIALIZING is passed on as an interim state rather than being treated as
                // success.
                EltetorMobileAds.InitializationStatus.INITIALIZING -> {
                    SdkLogger.debug(ADAPTER_LOG_TAG,
                        "Eltetor AppLovin adapter initializing"
                    )
                    onCompletionListener.onCompletion(
                        MaxAdapter.InitializationStatus.INITIALIZING,
                        null
                    )
                }
                else -> {}
            }
        }
    }

    /**
     * Only drops the references and does not call anything on the Eltetor ad objects. After this,
     * the show methods do nothing until another load runs.
     */
    override fun onDestroy() {
        SdkLogger.debug(ADAPTER_LOG_TAG, "Eltetor AppLovin adapter destroyed")
        interstitialAd = null
        rewardedAd = null
    }

    override fun loadInterstitialAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        maxInterstitialAdapterListener: MaxInterstitialAdapterListener
    ) {
        SdkLogger.debug(ADAPTER_LOG_TAG, "Loading Interstitial ad")

        // A second load overwrites the previous ad. Show then always targets the most recent one,
        // and the older object is no longer reachable from here.
        interstitialAd = InterstitialAd(parameters.thirdPartyAdPlacementId, activity)
        // The listener is attached before load() so that callbacks fired during loading already
        // reach MAX.
        interstitialAd?.setAdListener(object : InterstitialAdListener {
            override fun onAdLoaded(adUnitId: String) {
                SdkLogger.debug(ADAPTER_LOG_TAG, "$adUnitId ad loaded")
                maxInterstitialAdapterListener.onInterstitialAdLoaded()
            }

            // Every failure is reported as MaxAdapterError.INTERNAL_ERROR. The second argument
            // tells the paths apart: interstitial load uses 2 here, interstitial show 1, rewarded
            // load 4 and rewarded show 3.
            override fun onAdLoadFailed(adUnitId: String, message: String?) {
                SdkLogger.debug(ADAPTER_LOG_TAG, "$adUnitId ad load failed: $message")
                maxInterstitialAdapterListener.onInterstitialAdLoadFailed(
                    MaxAdapterError(
                        MaxAdapterError.INTERNAL_ERROR,
                        2,
                        message
                    )
                )
            }

            // This reaches the MAX listener captured at load time, not the one passed to
            // showInterstitialAd.
            override fun onAdShowFailed(adUnitId: String, message: String?) {
                SdkLogger.debug(ADAPTER_LOG_TAG, "$adUnitId ad show failed: $message")
                maxInterstitialAdapterListener.onInterstitialAdDisplayFailed(
                    MaxAdapterError(
                        MaxAdapterError.INTERNAL_ERROR,
                        1,
                        message
                    )
                )
            }

            override fun onAdClicked(adUnitId: String) {
                SdkLogger.debug(ADAPTER_LOG_TAG, "$adUnitId ad clicked")
                maxInterstitialAdapterListener.onInterstitialAdClicked()
            }

            override fun onAdImpression(adUnitId: String) {
                SdkLogger.debug(ADAPTER_LOG_TAG, "$adUnitId ad impression")
                // A Eltetor impression is reported to MAX as the ad being displayed.
                maxInterstitialAdapterListener.onInterstitialAdDisplayed()
            }

            // Closing maps to MAX's hidden event. The stored ad is not cleared, so calling show
            // again targets the same object.
            override fun onAdClosed(adUnitId: String) {
                SdkLogger.debug(ADAPTER_LOG_TAG, "$adUnitId ad closed")
                maxInterstitialAdapterListener.onInterstitialAdHidden()
            }
        })
        interstitialAd?.load()
    }

    /**
     * The listener argument is not used here, because all display events flow through the listener
     * attached during loading. If no ad is stored, the ?. call does nothing and MAX receives no
     * callback.
     */
    override fun showInterstitialAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        maxInterstitialAdapterListener: MaxInterstitialAdapterListener
    ) {
        SdkLogger.debug(ADAPTER_LOG_TAG, "Show Interstitial ad")
        interstitialAd?.show()
    }

    override fun loadRewardedAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        maxRewardedAdapterListener: MaxRewardedAdapterListener
    ) {
        SdkLogger.debug(ADAPTER_LOG_TAG, "Loading Rewarded ad")

        // This builds a fresh rewarded ad from the MAX placement id and replaces any earlier one,
        // the same way loadInterstitialAd does.
        rewardedAd = RewardedAd(parameters.thirdPartyAdPlacementId, activity)
        // The listener is attached before load(), and its callbacks reach the listener passed to
        // this load call.
        rewardedAd?.setAdListener(object : RewardedAdListener {
            override fun onAdLoaded(adUnitId: String) {
                SdkLogger.debug(ADAPTER_LOG_TAG, "$adUnitId ad loaded")
                maxRewardedAdapterListener.onRewardedAdLoaded()
            }

            override fun onAdLoadFailed(adUnitId: String, message: String?) {
                SdkLogger.debug(ADAPTER_LOG_TAG, "$adUnitId ad load failed: $message")
                maxRewardedAdapterListener.onRewardedAdLoadFailed(
                    MaxAdapterError(
                        MaxAdapterError.INTERNAL_ERROR,
                        4,
                        message
                    )
                )
            }

            // The code 3 marks a rewarded show failure, distinct from the load code 4 above.
            override fun onAdShowFailed(adUnitId: String, message: String?) {
                SdkLogger.debug(ADAPTER_LOG_TAG, "$adUnitId ad show failed: $message")
                maxRewardedAdapterListener.onRewardedAdDisplayFailed(
                    MaxAdapterError(
                        MaxAdapterError.INTERNAL_ERROR,
                        3,
                        message
                    )
                )
            }

            override fun onAdClicked(adUnitId: String) {
                SdkLogger.debug(ADAPTER_LOG_TAG, "$adUnitId ad clicked")
                maxRewardedAdapterListener.onRewardedAdClicked()
            }

            // As with interstitials, an Eltetor impression counts as MAX's displayed event.
            override fun onAdImpression(adUnitId: String) {
                SdkLogger.debug(ADAPTER_LOG_TAG, "$adUnitId ad impression")
                maxRewardedAdapterListener.onRewardedAdDisplayed()
            }

            override fun onAdClosed(adUnitId: String) {
                SdkLogger.debug(ADAPTER_LOG_TAG, "$adUnitId ad closed")
                maxRewardedAdapterListener.onRewardedAdHidden()
            }

            override fun onUserRewarded(adUnitId: String) {
                SdkLogger.debug(ADAPTER_LOG_TAG, "$adUnitId user rewarded")
                // The Eltetor callback carries only the ad unit id, so MAX receives a fixed
                // reward with an empty label and an amount of 0.
                maxRewardedAdapterListener.onUserRewarded(object : MaxReward {
                    override fun getLabel(): String = ""

                    override fun getAmount(): Int = 0
                })
            }

            // The video start and completion callbacks exist only on the rewarded listener, and
            // each is forwarded one-to-one.
            override fun onAdVideoStarted(adUnitId: String) {
                SdkLogger.debug(ADAPTER_LOG_TAG, "$adUnitId ad video started")
                maxRewardedAdapterListener.onRewardedAdVideoStarted()
            }

            override fun onAdVideoCompleted(adUnitId: String) {
                SdkLogger.debug(ADAPTER_LOG_TAG, "$adUnitId ad video completed")
                maxRewardedAdapterListener.onRewardedAdVideoCompleted()
            }
        })
        rewardedAd?.load()
    }

    /**
     * As with interstitials, this does nothing and sends no MAX callback when rewardedAd is null.
     * Display, reward and close events come from the listener registered in loadRewardedAd.
     */
    override fun showRewardedAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        maxRewardedAdapterListener: MaxRewardedAdapterListener
    ) {
        SdkLogger.debug(ADAPTER_LOG_TAG, "Show Rewarded ad")
        rewardedAd?.show()
    }

}
