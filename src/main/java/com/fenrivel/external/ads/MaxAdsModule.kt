/*
 * Bridges the AppLovin MAX SDK to the app's AdsProvider interface. initialize configures the SDK's
 * terms and privacy flow and user id. Loads create or reuse one controller per ad unit, kept in
 * separate rewarded and interstitial maps, and each show picks among all ready controllers of that
 * kind. Every controller and banner gets this module as its revenue listener, so paid-revenue
 * events come back to onAdRevenuePaid and are forwarded as a Bundle to the impressions listener.
 */
package com.fenrivel.external.ads

import android.app.Activity
import android.net.Uri
import android.view.View

import androidx.core.os.bundleOf

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkSettings
import com.fenrivel.external.ads.core.AdsErrorStatus
import com.fenrivel.external.ads.core.AdsSizes

import ads.max.MaxBannerController
import ads.max.MaxInterstitialController
import ads.max.MaxRewardedController

import ads.provider.AdsImpressionsListener
import ads.provider.AdsProvider

class MaxAdsModule : AdsProvider, MaxAdRevenueListener {

    private val bannersService by lazy { MaxBannerController() }

    /**
     * One controller per ad unit id, kept across loads; mutableMapOf keeps insertion order, which
     * settles ties when choosing an ad to show.
     */
    private val rewardedAds = mutableMapOf<String, MaxRewardedController>()

    private val interstitialAds = mutableMapOf<String, MaxInterstitialController>()

    /**
     * Stays null until setImpressionsListener runs, and revenue events that arrive before then are
     * dropped.
     */
    private var impressionsListener: AdsImpressionsListener? = null

    /**
     * The SDK configuration passed in is not read; the callback only signals that initialization
     * finished.
     */
    private fun invokeInitCallback(callback: (() -> (Unit))?, config: AppLovinSdkConfiguration) {
        callback?.invoke()
    }

    override fun initialize(
        id: String,
        activity: Activity,
        userId: String,
        isDebug: Boolean,
        privacyPolicy: String,
        termsOfUse: String,
        callback: (() -> Unit)?
    ) {
        // The settings go into getInstance, so the terms and privacy flow is enabled and given its
        // parsed URIs before the SDK exists.
        val settings = AppLovinSdkSettings(activity)

        settings.termsAndPrivacyPolicyFlowSettings.isEnabled = true
        settings.termsAndPrivacyPolicyFlowSettings.privacyPolicyUri =
            Uri.parse(privacyPolicy)
        settings.termsAndPrivacyPolicyFlowSettings.termsOfServiceUri =
            Uri.parse(termsOfUse)

        val sdk = AppLovinSdk.getInstance(settings, activity)
        // The user id and mediation provider are set before initializeSdk, whose completion
        // reaches the caller through invokeInitCallback.
        sdk.userIdentifier = userId
        sdk.mediationProvider = "max"
        sdk.initializeSdk({ invokeInitCallback(callback, it) })
    }

    override fun setImpressionsListener(adsImpressions: AdsImpressionsListener) {
        this.impressionsListener = adsImpressions
    }

    override fun showMediationDebugger(activity: Activity) {
        AppLovinSdk.getInstance(activity).showMediationDebugger()
    }

    override fun onResume(activity: Activity) {

    }

    override fun onPause(activity: Activity) {

    }

    /**
     * Reached because this module passes itself as revenue listener to every controller and
     * banner; it copies the network, format label, placement and revenue into a Bundle.
     */
    override fun onAdRevenuePaid(ad: MaxAd) {

        val bundle = bundleOf(
            "adNetwork" to ad.networkName,
            "adUnit" to ad.format.label,
            "instanceName" to ad.placement,
            "revenue" to ad.revenue
        )

        impressionsListener?.onImpression(bundle)
    }


    override fun loadRewardedAd(
        placementId: String,
        adUnitId: String,
        delayMs: Int,
        activity: Activity,
        customData: Map<String, String>,
        callback: (() -> (Unit))?,
        onError: ((AdsErrorStatus) -> Unit)?
    ) {
        // The first load for an ad unit creates its controller, and later loads for that unit
        // reuse it.
        val ad = rewardedAds.getOrPut(adUnitId) { MaxRewardedController() }
        ad.loadAd(adUnitId, delayMs, activity, this, callback, onError)
    }


    override fun showRewardedAd(
        placementId: String,
        adUnitId: String,
        activity: Activity,
        customData: Map<String, String>,
        callback: ((Boolean, String?, Int, String) -> (Unit))?,
        onError: ((AdsErrorStatus) -> Unit)?
    ) {
        // Shows the highest-ranked ad among those that are ready
        val adToShow =
            rewardedAds.values.filter { it.isAdReady() }.maxByOrNull { it.getRank() }

        // The choice spans every loaded unit whatever adUnitId is passed: ready units ranked 1 and
        // 3 show the rank-3 one. With none ready, onError gets NoAdsToShow.
        if (adToShow != null) {
            adToShow.showAd(placementId, callback, onError)
        } else {
            onError?.invoke(AdsErrorStatus.NoAdsToShow)
        }
    }

    override fun isRewardedAdReady(id: String): Boolean {
        return rewardedAds.values.any { it.isAdReady() }
    }

    override fun loadInterstitial(
        id: String,
        delayMs: Int,
        activity: Activity,
        callback: ((AdsErrorStatus) -> Unit)?,
    ) {
        // Reuses one controller per interstitial id, as the rewarded map does.
        val ad = interstitialAds.getOrPut(id) { MaxInterstitialController() }
        ad.loadAd(id, delayMs, activity, this, callback)
    }

    override fun showInterstitial(
        id: String,
        activity: Activity,
        callback: ((String?) -> Unit)?,
        onError: ((AdsErrorStatus) -> Unit)?,
    ) {
        // The ready interstitial with the highest retry count is shown, whatever id is passed:
        // counts 0 and 2 pick the one with 2, and on a tie maxByOrNull keeps the
        // earliest-inserted.
        val adToShow =
            interstitialAds.values.filter { it.isAdReady() }.maxByOrNull { it.getRetryCount() }

        if (adToShow != null) {
            adToShow.showAd(id, callback, onError)
        } else {
            onError?.invoke(AdsErrorStatus.NoAdsToShow)
        }
    }

    override fun isInterstitialReady(): Boolean {
        return interstitialAds.values.any { it.isAdReady() }
    }

    override fun createBanner(
        id: String,
        activity: Activity,
        bannerSize: AdsSizes,
        callback: ((String?) -> Unit)?,
        onError: ((AdsErrorStatus) -> Unit)?
    ): View {
        // Banner loading is delegated to the shared banner controller with this module as revenue
        // listener, and the View it returns goes straight back to the caller.
        return bannersService.loadBannerView(
            id,
            activity,
            bannerSize,
            callback,
            onError,
            this,
        )
    }

    override fun destroyBanner(banner: View?) {

    }
}
