// Stand-in for AppLovin MAX's adapter listeners: what an adapter tells MAX about its interstitial
// and rewarded ads.
package com.applovin.mediation.adapter.listeners

import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.MaxAdapterError

/**
 * Unlike MAX's real listeners, these declare no overloads that take a Bundle of extra info.
 */
interface MaxInterstitialAdapterListener {
    fun onInterstitialAdLoaded()
    fun onInterstitialAdLoadFailed(error: MaxAdapterError)
    fun onInterstitialAdDisplayed()
    fun onInterstitialAdDisplayFailed(error: MaxAdapterError)
    fun onInterstitialAdClicked()
    fun onInterstitialAdHidden()
}

interface MaxRewardedAdapterListener {
    fun onRewardedAdLoaded()
    fun onRewardedAdLoadFailed(error: MaxAdapterError)
    fun onRewardedAdDisplayed()
    fun onRewardedAdDisplayFailed(error: MaxAdapterError)
    fun onRewardedAdClicked()
    fun onRewardedAdHidden()
    fun onRewardedAdVideoStarted()
    fun onRewardedAdVideoCompleted()
    fun onUserRewarded(reward: MaxReward)
}
