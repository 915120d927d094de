/*
 * Gives the app one entry point to an AdsProvider, forwarding each load, show, readiness check and
 * banner call to it. The provider is initialized lazily by the first load or banner creation,
 * guarded by the initialized flag. Show and readiness calls never initialize it, so a load has to
 * run first. Only the interstitial close callback is adapted: a null value there becomes an empty
 * string.
 */
package ads

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.view.View
import ads.provider.AdsProvider
import com.fenrivel.base.R
import com.fenrivel.external.ads.core.AdsErrorStatus
import com.fenrivel.external.ads.core.AdsSizes
import com.fenrivel.utils.helpers.AppPreferences

/**
 * The app's ads manager: hands rewarded videos, interstitials and banners to the ads module, which
 * it initializes with the ad SDK key and the user's id the first time the app needs ads.
 */
class AdsManager(private val adsModule: AdsProvider) {

    /**
     * Set before the provider's initialize is called, so later calls never repeat it, even if that
     * first initialize threw.
     */
    private var initialized = false

    private fun initialize(activity: Activity) {
        if (initialized) return
        initialized = true
        // Debug mode follows the app's FLAG_DEBUGGABLE bit, a missing user id is sent as an empty
        // string, and no completion callback is given.
        adsModule.initialize(
            activity.getString(R.string.ads_sdk_key),
            activity,
            AppPreferences.getUserId() ?: "",
            activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0,
            activity.getString(R.string.privacy_policy_url),
            activity.getString(R.string.terms_of_use_url),
            null
        )
    }

    /**
     * The retry count is passed on as the provider's delayMs argument.
     */
    fun loadInterstitial(id: String, retry: Int, activity: Activity, onError: (AdsErrorStatus) -> Unit) {
        initialize(activity)
        adsModule.loadInterstitial(id, retry, activity, onError)
    }

    fun loadRewardedVideo(
        placementId: String,
        adUnitId: String,
        retry: Int,
        activity: Activity,
        customData: Map<String, String>,
        onLoaded: () -> Unit,
        onError: (AdsErrorStatus) -> Unit
    ) {
        initialize(activity)
        adsModule.loadRewardedAd(placementId, adUnitId, retry, activity, customData, onLoaded, onError)
    }

    fun isRewardedVideoReady(id: String): Boolean = adsModule.isRewardedAdReady(id)

    fun isInterstitialReady(): Boolean = adsModule.isInterstitialReady()

    fun showInterstitial(tag: String, activity: Activity, onHidden: (String) -> Unit, onError: (AdsErrorStatus) -> Unit) =
        adsModule.showInterstitial(tag, activity, { onHidden(it ?: "") }, onError)

    fun showRewardedVideo(
        placementId: String,
        adUnitId: String,
        activity: Activity,
        customData: Map<String, String>,
        onClosed: (Boolean, String?, Int, String) -> Unit,
        onError: (AdsErrorStatus) -> Unit
    ) = adsModule.showRewardedAd(placementId, adUnitId, activity, customData, onClosed, onError)

    fun createBanner(
        id: String,
        activity: Activity,
        size: AdsSizes,
        onLoaded: (String?) -> Unit,
        onError: (AdsErrorStatus) -> Unit
    ): View {
        initialize(activity)
        return adsModule.createBanner(id, activity, size, onLoaded, onError)
    }

    fun removeAd(banner: View) = adsModule.destroyBanner(banner)
}
