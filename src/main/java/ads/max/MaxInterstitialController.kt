/*
 * Loads and shows one AppLovin MAX interstitial at a time and forwards failures and dismissal to
 * stored callbacks. Callers run loadAd first, poll isAdReady, then call showAd. No loaded callback
 * exists, because onAdLoaded only logs. A callback given as null leaves the earlier one in place,
 * so callbacks persist across loads and shows.
 */
package ads.max

import android.app.Activity
import android.util.Log

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.fenrivel.external.ads.core.AdsErrorStatus

/**
 * Holds one interstitial at a time. Each `loadAd` destroys and replaces the ad instance and updates
 * the stored ad unit id.
 */
class MaxInterstitialController : MaxAdListener {

    private lateinit var interstitialAd: MaxInterstitialAd
    private var adUnitId = ""
    /**
     * This is set from the caller's value on every loadAd and only read back through
     * getRetryCount. This class does not change it when a load fails.
     */
    private var retryCount: Int = 0

    private var onAdHiddenCallback: ((String) -> Unit)? = null
    private var onAdLoadFailedCallback: ((AdsErrorStatus) -> Unit)? = null
    private var onAdDisplayFailedCallback: ((AdsErrorStatus) -> Unit)? = null

    private fun createInterstitialAd(adUnitId: String, activity: Activity, adRevenueListener: MaxAdRevenueListener) {
        this.adUnitId = adUnitId
        // Destroying first means that a ready but unshown ad from an earlier load is discarded.
        if (::interstitialAd.isInitialized) interstitialAd.destroy()
        interstitialAd = MaxInterstitialAd(adUnitId, activity)
        interstitialAd.setListener(this)
        interstitialAd.setRevenueListener(adRevenueListener)
    }

    fun getRetryCount() = retryCount

    /**
     * Returns false before the first loadAd, since no ad instance exists yet.
     */
    fun isAdReady(): Boolean = if (::interstitialAd.isInitialized) interstitialAd.isReady else false

    fun loadAd(adUnitId: String, retryCount: Int, activity: Activity, adRevenueListener: MaxAdRevenueListener, onAdLoadFailed: ((AdsErrorStatus) -> Unit)?) {
        onAdLoadFailed?.let { adLoadFailedCallback ->
            onAdLoadFailedCallback = adLoadFailedCallback
        }

        this.retryCount = retryCount

        createInterstitialAd(adUnitId, activity, adRevenueListener)

        interstitialAd.loadAd()
    }

    fun showAd(placement: String, onAdHidden: ((String) -> Unit)?, onAdDisplayFailed: ((AdsErrorStatus) -> Unit)?) {
        onAdHidden?.let { adHiddenCallback ->
            onAdHiddenCallback = adHiddenCallback
        }

        onAdDisplayFailed?.let { adDisplayFailedCallback ->
            onAdDisplayFailedCallback = adDisplayFailedCallback
        }

        // The ad instance must already exist. Calling showAd before any loadAd throws because the
        // lateinit property is still unset.
        interstitialAd.showAd(placement)
    }

    override fun onAdLoaded(ad: MaxAd) {
        Log.d("MAX_INTERSTITIALS", "Ad loaded: ${ad.adUnitId}")
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        // Uses the same code mapping as onAdDisplayFailed, so code 204 becomes NoAdsToShow in both
        // the load and display paths.
        val errorType = when(error.code) {
            -1000 -> AdsErrorStatus.NoConnection
            204 -> AdsErrorStatus.NoAdsToShow
            else -> AdsErrorStatus.GenericError
        }

        onAdLoadFailedCallback?.also { it(errorType) }
    }

    override fun onAdDisplayed(ad: MaxAd) {
        Log.d("MAX_INTERSTITIALS", "Ad displayed: ${ad.adUnitId}")
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        val errorType = when(error.code) {
            -1000 -> AdsErrorStatus.NoConnection
            204 -> AdsErrorStatus.NoAdsToShow
            else -> AdsErrorStatus.GenericError
        }

        onAdDisplayFailedCallback?.also { it(errorType) }
    }

    override fun onAdHidden(ad: MaxAd) {
        Log.d("MAX_INTERSTITIALS", "Ad hidden: ${ad.adUnitId}")

        // Passes the hidden ad's unit id to the callback stored by the latest showAd call that
        // supplied one.
        onAdHiddenCallback?.also {
            it(ad.adUnitId)
        }
    }

    override fun onAdClicked(ad: MaxAd) {
        Log.d("MAX_INTERSTITIALS", "Ad clicked: ${ad.adUnitId}")
    }
}
