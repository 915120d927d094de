/*
 * Creates and loads AppLovin MAX banner views in one of two shapes and relays their load results
 * to callbacks supplied by the caller. loadBannerView picks the shape from AdsSizes. SMART builds
 * a full-width adaptive bottom banner wrapped in a new FrameLayout, and any other value builds a
 * fixed 300x250 dp MREC view that is returned as is. Both views register this controller as their
 * listener, so they share one pair of stored callbacks and one set of listener methods. When an ad
 * is hidden, the view whose ad unit id matches stops refreshing and is destroyed.
 */
package ads.max

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.fenrivel.external.ads.core.AdsErrorStatus
import com.fenrivel.external.ads.core.AdsSizes
import com.safedk.android.internal.special.SpecialsBridge

class MaxBannerController : MaxAdViewAdListener {

    /**
     * Each field holds at most one view. The create methods replace it and onAdHidden tears it
     * down, and the isInitialized checks guard reads made before the first load.
     */
    private lateinit var bottomBannerAdView: MaxAdView
    private lateinit var mrecBannerAdView: MaxAdView

    /**
     * Both views share these, so a load of either one fires the same callback with that ad's unit
     * id.
     */
    private var onAdLoadedCallback: ((String) -> Unit)? = null
    private var onAdLoadFailedCallback: ((AdsErrorStatus) -> Unit)? = null

    private fun createBottomBanner(adUnitId: String, activity: Activity, adRevenueListener: MaxAdRevenueListener) {
        // Any earlier bottom view is passed to SpecialsBridge.maxAdViewDestroy before a new one is
        // built for the given ad unit.
        if (::bottomBannerAdView.isInitialized) SpecialsBridge.maxAdViewDestroy(bottomBannerAdView)
        bottomBannerAdView = MaxAdView(adUnitId, activity)
        bottomBannerAdView.setListener(this)
        bottomBannerAdView.setRevenueListener(adRevenueListener)
    }

    private fun createMrecBanner(adUnitId: String, activity: Activity, adRevenueListener: MaxAdRevenueListener) {
        if (::mrecBannerAdView.isInitialized) SpecialsBridge.maxAdViewDestroy(mrecBannerAdView)
        mrecBannerAdView = MaxAdView(adUnitId, activity)
        mrecBannerAdView.setListener(this)
        mrecBannerAdView.setRevenueListener(adRevenueListener)
    }

    fun loadBannerView(
        id: String,
        activity: Activity,
        sizes: AdsSizes?,
        onAdLoaded: ((String) -> Unit)?,
        onAdLoadFailed: ((AdsErrorStatus) -> Unit)?,
        adRevenueListener: MaxAdRevenueListener
    ): View {
        // A null argument keeps the callback stored by an earlier call instead of clearing it, so
        // callbacks carry over between loads.
        onAdLoadFailed?.let { adMobAdLoadFailedCallback ->
            onAdLoadFailedCallback = adMobAdLoadFailedCallback
        }

        onAdLoaded?.let { adMobAdLoadedCallback ->
            onAdLoadedCallback = adMobAdLoadedCallback
        }

        // Any value other than SMART, null included, takes the MREC branch.
        return if (sizes == AdsSizes.SMART) {
            createBottomBanner(id, activity, adRevenueListener)

            // Match the parent's width; the height follows the adaptive banner size.
            val height: Int =
                AppLovinSdkUtils.dpToPx(activity, MaxAdFormat.BANNER.getAdaptiveSize(activity).height)
            bottomBannerAdView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height)
            // The caller gets back this wrapper, built on the application context, not the banner
            // view itself.
            val rootView = FrameLayout(activity.applicationContext)

            // Remove bannerView from current parent first.
            if (bottomBannerAdView.parent != null) {
                (bottomBannerAdView.parent as ViewGroup).removeView(bottomBannerAdView)
            }
            rootView.addView(bottomBannerAdView)

            // Begin loading the ad to display.
            bottomBannerAdView.startAutoRefresh()
            // Load results arrive later through onAdLoaded or onAdLoadFailed below, after this
            // method has already returned the view.
            bottomBannerAdView.loadAd()

            rootView
        } else {
            createMrecBanner(id, activity, adRevenueListener)

            // The 300x250 dp size is converted to pixels for the device. At a density of 2.0 the
            // layout is 600x500 px.
            val width = AppLovinSdkUtils.dpToPx(
                activity,
                300
            )
            val heightDp = AppLovinSdkUtils.dpToPx(
                activity,
                250
            )
            mrecBannerAdView.layoutParams = FrameLayout.LayoutParams(width, heightDp)

            // Begin loading the ad to display.
            mrecBannerAdView.startAutoRefresh()
            mrecBannerAdView.loadAd()

            mrecBannerAdView
        }
    }

    override fun onAdLoaded(ad: MaxAd) {
        onAdLoadedCallback?.also { it(ad.adUnitId) }

        Log.d("MAX_BANNERS", "Ad loaded: ${ad.adUnitId}")
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        // MAX error code -1000 maps to NoConnection, 204 maps to NoAdsToShow, and every other code
        // maps to GenericError. The callback gets only the mapped status, while the raw code is
        // logged.
        val errorType = when(error.code) {
            -1000 -> AdsErrorStatus.NoConnection
            204 -> AdsErrorStatus.NoAdsToShow
            else -> AdsErrorStatus.GenericError
        }

        onAdLoadFailedCallback?.also { it(errorType) }

        Log.d("MAX_BANNERS", "Ad loaded failed: $adUnitId with reason: ${error.code}")
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}
    override fun onAdExpanded(ad: MaxAd) {}
    override fun onAdCollapsed(ad: MaxAd) {}

    override fun onAdDisplayed(ad: MaxAd) {
        Log.d("MAX_BANNERS", "Ad displayed: ${ad.adUnitId}")
    }

    override fun onAdHidden(ad: MaxAd) {
        // Tears down only the view whose ad was hidden; a banner kind never loaded has no view.
        if (::bottomBannerAdView.isInitialized && bottomBannerAdView.adUnitId == ad.adUnitId) {
            bottomBannerAdView.stopAutoRefresh()
            SpecialsBridge.maxAdViewDestroy(bottomBannerAdView)
        }
        // If both views use the same ad unit id, both are stopped and destroyed by the one event.
        if (::mrecBannerAdView.isInitialized && mrecBannerAdView.adUnitId == ad.adUnitId) {
            mrecBannerAdView.stopAutoRefresh()
            SpecialsBridge.maxAdViewDestroy(mrecBannerAdView)
        }

        Log.d("MAX_BANNERS", "Ad hidden: ${ad.adUnitId}")
    }

    override fun onAdClicked(ad: MaxAd) {
        Log.d("MAX_BANNERS", "Ad clicked: ${ad.adUnitId}")
    }
}
