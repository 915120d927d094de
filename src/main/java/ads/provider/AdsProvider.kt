/*
 * AdsManager drives one ad network through this contract: initialize it once, then load and show
 * rewarded ads and interstitials, create and destroy banners, and forward the lifecycle, debugger
 * and impression hooks. Callbacks are nullable throughout, so implementations must allow them to
 * be absent.
 */
package ads.provider

import android.app.Activity
import android.view.View
import com.fenrivel.external.ads.core.AdsErrorStatus
import com.fenrivel.external.ads.core.AdsSizes

/**
 * An ad network: initialization, rewarded videos, interstitials and banners.
 */
interface AdsProvider {

    /**
     * AdsManager always passes null as the callback.
     */
    fun initialize(
        id: String,
        activity: Activity,
        userId: String,
        isDebug: Boolean,
        privacyPolicy: String,
        termsOfUse: String,
        callback: (() -> Unit)?
    )

    fun setImpressionsListener(adsImpressions: AdsImpressionsListener)

    fun showMediationDebugger(activity: Activity)

    fun onResume(activity: Activity)

    fun onPause(activity: Activity)

    fun loadRewardedAd(
        placementId: String,
        adUnitId: String,
        delayMs: Int,
        activity: Activity,
        customData: Map<String, String>,
        callback: (() -> (Unit))?,
        onError: ((AdsErrorStatus) -> Unit)?
    )

    /**
     * As in MaxRewardedController, the callback receives whether the user was rewarded, the ad
     * unit id, the reward amount and the network name.
     */
    fun showRewardedAd(
        placementId: String,
        adUnitId: String,
        activity: Activity,
        customData: Map<String, String>,
        callback: ((Boolean, String?, Int, String) -> (Unit))?,
        onError: ((AdsErrorStatus) -> Unit)?
    )

    fun isRewardedAdReady(id: String): Boolean

    fun loadInterstitial(id: String, delayMs: Int, activity: Activity, callback: ((AdsErrorStatus) -> Unit)?)

    fun showInterstitial(
        id: String,
        activity: Activity,
        callback: ((String?) -> Unit)?,
        onError: ((AdsErrorStatus) -> Unit)?
    )

    fun isInterstitialReady(): Boolean

    fun createBanner(
        id: String,
        activity: Activity,
        bannerSize: AdsSizes,
        callback: ((String?) -> Unit)?,
        onError: ((AdsErrorStatus) -> Unit)?
    ): View

    /**
     * The banner parameter is nullable here, although createBanner returns a non-null View.
     */
    fun destroyBanner(banner: View?)
}
