/*
 * Holds the callbacks shared by InterstitialAd and RewardedAd listeners. Failure messages may be
 * null, and the last three callbacks do nothing by default.
 */
package api

/**
 * Callbacks of a fullscreen ad, each with the ad's unit id. Those an ad need not handle do
 * nothing unless overridden.
 */
interface AdListener {
    fun onAdLoaded(adUnitId: String)

    fun onAdLoadFailed(adUnitId: String, message: String?)

    fun onAdShowFailed(adUnitId: String, message: String?)

    fun onAdClosed(adUnitId: String)

    fun onAdImpression(adUnitId: String)

    fun onAdClicked(adUnitId: String)

    fun onAdOpened(adUnitId: String) {}

    fun onAdVideoStarted(adUnitId: String) {}

    fun onAdVideoCompleted(adUnitId: String) {}
}
