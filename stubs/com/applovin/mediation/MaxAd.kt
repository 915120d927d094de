// Stand-in for AppLovin MAX's ad model and listeners: the ad a listener is told about (unit,
// format, placement, network, revenue), its errors and rewards.
package com.applovin.mediation

import android.app.Activity
import com.applovin.sdk.AppLovinSdkUtils

class MaxAd(
    val adUnitId: String,
    val format: MaxAdFormat,
    val networkName: String,
    val placement: String?,
    val revenue: Double
)

enum class MaxAdFormat(val label: String) {
    BANNER("BANNER"),
    INTERSTITIAL("INTER"),
    REWARDED("REWARDED");

    /** The banner's size for the activity's screen width in dp: 90 dp high from 728 dp wide, else 50. */
    fun getAdaptiveSize(activity: Activity): AppLovinSdkUtils.Size {
        val metrics = activity.resources.displayMetrics
        val widthDp = Math.round(metrics.widthPixels / metrics.density)
        // Only two fixed heights are possible here, where MAX's adaptive banner height is computed
        // from the width.
        return AppLovinSdkUtils.Size(widthDp, if (widthDp >= 728) 90 else 50)
    }
}

open class MaxError(val code: Int, val message: String)

interface MaxReward {
    fun getLabel(): String
    fun getAmount(): Int
}

interface MaxAdListener {
    fun onAdLoaded(ad: MaxAd)
    fun onAdLoadFailed(adUnitId: String, error: MaxError)
    fun onAdDisplayed(ad: MaxAd)
    fun onAdDisplayFailed(ad: MaxAd, error: MaxError)
    fun onAdHidden(ad: MaxAd)
    fun onAdClicked(ad: MaxAd)
}

interface MaxAdViewAdListener : MaxAdListener {
    fun onAdExpanded(ad: MaxAd)
    fun onAdCollapsed(ad: MaxAd)
}

interface MaxRewardedAdListener : MaxAdListener {
    fun onUserRewarded(ad: MaxAd, reward: MaxReward)
}

fun interface MaxAdRevenueListener {
    fun onAdRevenuePaid(ad: MaxAd)
}
