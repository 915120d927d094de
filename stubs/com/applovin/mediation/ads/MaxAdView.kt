// Stand-in for AppLovin MAX's ads: a banner view and full-screen interstitial and rewarded ads. The
// ad server is a setting: a unit whose id is listed in the system property
// applovin.availableAdUnits (comma-separated) fills, any other fails to load with code 204. Loads
// finish on the main thread; a loaded banner shows as a solid amber area. A shown full-screen ad is
// displayed, pays its revenue, and is watched to its end and closed on the main thread (a rewarded
// ad rewards first), unless a test's own call has the user close it early (no reward) or has the
// display fail.
package com.applovin.mediation.ads

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.sdk.AppLovinSdkUtils

private const val NETWORK = "AppLovin"

// Every impression pays the same revenue, in dollars.
private const val REVENUE = 0.001

private fun noFill() = MaxError(204, "No fill")

private fun hasFill(adUnitId: String) =
    adUnitId in System.getProperty("applovin.availableAdUnits", "").split(',').map { it.trim() }

private fun onMainThread(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

class MaxAdView(val adUnitId: String, private val activity: Activity) : FrameLayout(activity) {

    private var listener: MaxAdViewAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null

    fun setListener(listener: MaxAdViewAdListener?) {
        this.listener = listener
    }

    fun setRevenueListener(listener: MaxAdRevenueListener?) {
        revenueListener = listener
    }

    // One ad per load: the stand-in does not refresh.
    fun startAutoRefresh() {}

    fun stopAutoRefresh() {}

    fun loadAd() = onMainThread {
        if (hasFill(adUnitId)) {
            val ad = MaxAd(adUnitId, MaxAdFormat.BANNER, NETWORK, null, REVENUE)
            // The creative: a solid area of the adaptive banner size, at least.
            val size = MaxAdFormat.BANNER.getAdaptiveSize(activity)
            minimumWidth = AppLovinSdkUtils.dpToPx(context, size.width)
            minimumHeight = AppLovinSdkUtils.dpToPx(context, size.height)
            setBackgroundColor(Color.rgb(255, 193, 7))
            listener?.onAdLoaded(ad)
            revenueListener?.onAdRevenuePaid(ad)
        } else {
            listener?.onAdLoadFailed(adUnitId, noFill())
        }
    }

    /**
     * Only the listeners are dropped here; the view keeps its size and color, where MAX's destroy
     * releases the ad view.
     */
    fun destroy() {
        listener = null
        revenueListener = null
    }
}

abstract class MaxFullscreenAd internal constructor(private val adUnitId: String, private val format: MaxAdFormat) {

    private var listener: MaxAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null

    var isReady = false
        private set

    fun setListener(listener: MaxAdListener?) {
        this.listener = listener
    }

    fun setRevenueListener(listener: MaxAdRevenueListener?) {
        revenueListener = listener
    }

    fun loadAd() {
        isReady = false
        onMainThread {
            isReady = hasFill(adUnitId)
            if (isReady) listener?.onAdLoaded(ad(null)) else listener?.onAdLoadFailed(adUnitId, noFill())
        }
    }

    fun showAd(placement: String?) {
        val ad = ad(placement)
        if (!isReady || failNextShow) {
            listener?.onAdDisplayFailed(ad, if (isReady) MaxError(-23, "Display failed") else MaxError(-24, "Ad not ready"))
            failNextShow = false
            return
        }
        isReady = false
        listener?.onAdDisplayed(ad)
        revenueListener?.onAdRevenuePaid(ad)
        val watched = !closeNextEarly
        closeNextEarly = false
        onMainThread {
            // The reward always has an empty label and an amount of 0 here, where MAX reports the
            // reward set up for the ad unit.
            if (watched) (listener as? MaxRewardedAdListener)?.onUserRewarded(ad, object : MaxReward {
                override fun getLabel() = ""

                override fun getAmount() = 0
            })
            listener?.onAdHidden(ad)
        }
    }

    /**
     * Only the listeners are dropped and isReady is left as it is, where MAX's destroy releases
     * the ad.
     */
    fun destroy() {
        listener = null
        revenueListener = null
    }

    private fun ad(placement: String?) = MaxAd(adUnitId, format, NETWORK, placement, REVENUE)

    companion object {
        /** Set by a test's own call: the user closes the next shown ad before its end. */
        var closeNextEarly = false

        /** Set by a test's own call: the next show of a ready ad fails to display. */
        var failNextShow = false
    }
}

/**
 * The activity is ignored here; only the unit id and the format are kept.
 */
class MaxInterstitialAd(adUnitId: String, activity: Activity) : MaxFullscreenAd(adUnitId, MaxAdFormat.INTERSTITIAL)

class MaxRewardedAd(adUnitId: String, activity: Activity) : MaxFullscreenAd(adUnitId, MaxAdFormat.REWARDED)
