/*
 * Drives one MaxRewardedAd and acts as its listener, turning the SDK's load, display and hide
 * events into the callbacks stored by loadAd and showAd. loadAd must run before showAd, since
 * showAd reads the lateinit rewardedAd. The reward is cleared when an ad is shown, set by
 * onUserRewarded and read in onAdHidden to tell the caller whether the user earned it and how
 * much. Display and click events are only logged.
 */
package ads.max

import android.app.Activity
import android.util.Log

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.fenrivel.external.ads.core.AdsErrorStatus

/**
 * Holds one rewarded ad at a time, like MaxInterstitialController. When the ad is hidden the show
 * callback gets whether the user was rewarded, the ad unit id, the reward amount and the network.
 */
class MaxRewardedController : MaxRewardedAdListener {

    private lateinit var rewardedAd: MaxRewardedAd
    /**
     * Holds whatever the caller passed to the last loadAd; getRank hands it back.
     */
    private var rank: Int = 0
    private var reward: MaxReward? = null

    private var onAdLoadedCallback: (() -> Unit)? = null
    private var onAdLoadFailedCallback: ((AdsErrorStatus) -> Unit)? = null
    private var onAdHiddenCallback: ((Boolean, String?, Int, String) -> Unit)? = null
    private var onAdDisplayFailedCallback: ((AdsErrorStatus) -> Unit)? = null

    fun getRank() = rank

    /**
     * False before the first loadAd.
     */
    fun isAdReady(): Boolean = if (::rewardedAd.isInitialized) rewardedAd.isReady else false

    /**
     * Null callbacks keep those from an earlier call, as in MaxInterstitialController.
     */
    fun loadAd(
        adUnitId: String,
        rank: Int,
        activity: Activity,
        adRevenueListener: MaxAdRevenueListener,
        onAdLoaded: (() -> Unit)?,
        onAdLoadFailed: ((AdsErrorStatus) -> Unit)?
    ) {
        onAdLoaded?.let { onAdLoadedCallback = it }
        onAdLoadFailed?.let { onAdLoadFailedCallback = it }
        this.rank = rank
        // The previous ad is destroyed before its replacement is made, so only the latest unit
        // reports to this listener.
        if (::rewardedAd.isInitialized) rewardedAd.destroy()
        rewardedAd = MaxRewardedAd(adUnitId, activity)
        rewardedAd.setListener(this)
        rewardedAd.setRevenueListener(adRevenueListener)
        rewardedAd.loadAd()
    }

    fun showAd(
        placement: String,
        onAdHidden: ((Boolean, String?, Int, String) -> Unit)?,
        onAdDisplayFailed: ((AdsErrorStatus) -> Unit)?
    ) {
        onAdHidden?.let { onAdHiddenCallback = it }
        onAdDisplayFailed?.let { onAdDisplayFailedCallback = it }
        // Cleared so that a reward from an earlier showing is not reported for this one.
        reward = null
        rewardedAd.showAd(placement)
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        Log.d("MAX_REWARDED", "User rewarded: ${ad.adUnitId}")
        this.reward = reward
    }

    override fun onAdLoaded(ad: MaxAd) {
        Log.d("MAX_REWARDED", "Ad loaded: ${ad.adUnitId}")
        onAdLoadedCallback?.invoke()
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        Log.d("MAX_REWARDED", "Ad load failed: $adUnitId with reason: ${error.code}")
        onAdLoadFailedCallback?.also { it(errorStatus(error)) }
    }

    override fun onAdDisplayed(ad: MaxAd) {
        Log.d("MAX_REWARDED", "Ad displayed: ${ad.adUnitId}")
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        onAdDisplayFailedCallback?.also { it(errorStatus(error)) }
    }

    /**
     * Only codes -1000 and 204 get their own status; every other code maps to GenericError.
     */
    private fun errorStatus(error: MaxError) = when(error.code) {
        -1000 -> AdsErrorStatus.NoConnection
        204 -> AdsErrorStatus.NoAdsToShow
        else -> AdsErrorStatus.GenericError
    }

    override fun onAdHidden(ad: MaxAd) {
        Log.d("MAX_REWARDED", "Ad hidden: ${ad.adUnitId}")

        onAdHiddenCallback?.also {
            // A reward of amount 10 gives (true, unit id, 10, network), while an ad hidden without
            // a reward gives (false, unit id, 0, network).
            it(reward != null, ad.adUnitId, reward?.getAmount() ?: 0, ad.networkName)
        }
    }

    override fun onAdClicked(ad: MaxAd) {
        Log.d("MAX_REWARDED", "Ad clicked: ${ad.adUnitId}")
    }
}
