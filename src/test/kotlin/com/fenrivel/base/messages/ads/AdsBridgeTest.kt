/*
 * Drives the game page's Ads messages through the web view's nativeBridge interface on a real
 * UIActivity and decodes the JavaScript reply. serve sets a system property listing which ad unit
 * ids can fill, so each test chooses which loads succeed. setUp serves every unit except the new
 * banner, points the API URL at localhost, and sends a CurrentUser message before any ads call.
 * Two tests skip the bridge: one drives MaxBannerController directly to check revenue callbacks
 * and hiding, and one checks how unit ids map to placement labels.
 */
package com.fenrivel.base.messages.ads

import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import ads.max.MaxBannerController
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxFullscreenAd
import com.fenrivel.external.ads.core.AdsSizes
import com.fenrivel.base.R
import com.fenrivel.base.activities.UIActivity
import com.fenrivel.utils.helpers.AppPreferences
import com.fenrivel.utils.helpers.ConnectivityHelper
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import start.await

/** The game page's ads messages through the bridge, with the MAX stand-in serving the app's units. */
@RunWith(RobolectricTestRunner::class)
class AdsBridgeTest {

    private val ids = ConnectivityHelper.getInstance()
    private lateinit var activity: UIActivity
    private lateinit var webView: WebView
    private var calls = 0

    @Before
    fun setUp() {
        // Every unit is served except the new banner, which only the banner-controller test
        // serves.
        serve(ids.adBannerOldId, ids.adInterstitialOldId, ids.adInterstitialNewId, ids.adRewardedVideoOldId, ids.adRewardedVideoNewId)
        AppPreferences.setApiUrl("http://localhost/")
        activity = Robolectric.buildActivity(UIActivity::class.java).setup().get()
        webView = activity.findViewById(R.id.gameWebView)
        exec("CurrentUser", """[{"token":"t","userData":{"profile":{"id":"u1","username":{"currentUsername":"Ana",
            "usernamesUsed":[]},"isVip":false,"level":1},"affiliateId":"a1","analytics":{},"settings":{}}}]""")
    }

    private fun serve(vararg units: String) = System.setProperty("applovin.availableAdUnits", units.joinToString(","))

    /** Sends a message as the page does; the reply is what reaches the page: (isSuccess, payload). */
    private fun exec(service: String, args: String): Pair<Boolean, Any?> {
        // The counter gives each call its own callback id (cb1, cb2, ...), so a reply to an
        // earlier call can't match a later one.
        val id = "cb${++calls}"
        (shadowOf(webView).getJavascriptInterface("nativeBridge") as UIActivity).exec(service, "", id, args)
        // lastEvaluatedJavascript holds only the latest script, so await polls until it contains
        // this call's quoted id.
        val js = await { shadowOf(webView).lastEvaluatedJavascript?.takeIf { "\"$id\"" in it } }
        // Success is read from the ", true, 1," substring. The payload is the first element of the
        // outermost bracketed array, and opt(0) yields null when that array is empty, as for a
        // successful showInterstitial.
        return Pair(", true, 1," in js, JSONArray(js.substring(js.indexOf('['), js.lastIndexOf(']') + 1)).opt(0))
    }

    private fun ads(action: String) = exec("Ads", """[{"action":"$action","args":{}}]""")

    @Test
    fun rewardedVideoIsNotReadyUntilLoadedThenRewards() {
        // The first query answers not ready and starts a load; the second sees the loaded ad.
        assertEquals(false, (ads("isRewardedVideoReady").second as JSONObject).getBoolean("ready"))
        assertEquals(true, (ads("isRewardedVideoReady").second as JSONObject).getBoolean("ready"))
        assertEquals(true, (ads("showRewardedVideo").second as JSONObject).getBoolean("reward"))
        // closeNextEarly makes the next shown rewarded ad close before it rewards, so reward comes
        // back false.
        MaxFullscreenAd.closeNextEarly = true
        assertEquals(false, (ads("showRewardedVideo").second as JSONObject).getBoolean("reward"))
    }

    @Test
    fun showWithNothingReadyAnswersNoAdsToShowAndLoads() {
        // A show with nothing loaded fails with noAdsToShow but starts a load. The next show of
        // that kind then succeeds: the interstitial replies with a null payload and the rewarded
        // video replies with a reward.
        assertEquals(Pair(false, "noAdsToShow"), ads("showRewardedVideo"))
        assertEquals(Pair(false, "noAdsToShow"), ads("showInterstitial"))
        assertEquals(Pair(true, null), ads("showInterstitial"))
        assertEquals(true, (ads("showRewardedVideo").second as JSONObject).getBoolean("reward"))
    }

    @Test
    fun bannerShowsAboveTheGameViewAndHides() {
        assertEquals(true, ads("showBanner").first)
        // Robolectric's WebView keeps no frame: its top margin is where it goes.
        val margin = { (webView.layoutParams as FrameLayout.LayoutParams).topMargin }
        val banner = await { webView.rootView.findViewById<View>(R.id.bannerId)?.takeIf { it.height > 0 && margin() == it.height } }
        val container = webView.parent as View
        // The banner sits in the web view's parent at top 0 and spans its full width.
        assertEquals(listOf(container, 0, container.width), listOf(banner.parent, banner.top, banner.width))

        assertEquals(true, ads("hideBanner").first)
        // Hiding removes the banner view and resets the margin to 0.
        assertNull(webView.rootView.findViewById(R.id.bannerId))
        assertEquals(0, margin())
    }

    @Test
    fun bannerLoadFailureAnswersTheErrorCode() {
        // With no units served the banner load fails, and the failure is reported as noAdsToShow.
        serve()
        assertEquals(Pair(false, "noAdsToShow"), ads("showBanner"))
    }

    @Test
    fun rewardedLoadFailureAndInterstitialShowFailureReachTheirCallbacks() {
        // Only the interstitial units are served, so the rewarded load fails and logs under the
        // AdsMessage tag.
        serve(ids.adInterstitialOldId, ids.adInterstitialNewId)
        ads("isRewardedVideoReady")
        await { ShadowLog.getLogsForTag("AdsMessage").firstOrNull { "Rewarded load failed" in it.msg } }

        assertEquals(Pair(false, "noAdsToShow"), ads("showInterstitial"))
        // failNextShow makes an already loaded interstitial fail at show time, which answers
        // genericError rather than noAdsToShow.
        MaxFullscreenAd.failNextShow = true
        assertEquals(Pair(false, "genericError"), ads("showInterstitial"))
    }

    @Test
    fun bannerKindsPayRevenueAndAHiddenBannerTearsDownOnlyItsOwnView() {
        serve(ids.adBannerOldId, ids.adBannerNewId)
        val paid = mutableListOf<String>()
        val controller = MaxBannerController()
        // Each load registers a revenue callback that appends the paying unit id to paid.
        fun load(unit: String, size: AdsSizes) = controller.loadBannerView(unit, activity, size, null, null) { paid += it.adUnitId }
        fun hide(unit: String) = controller.onAdHidden(MaxAd(unit, MaxAdFormat.BANNER, "AppLovin", null, 0.0))
        // A SMART load returns a FrameLayout that wraps the ad view, while an MREC load returns
        // the MaxAdView itself.
        load(ids.adBannerOldId, AdsSizes.SMART)
        // only a bottom banner so far
        hide(ids.adBannerOldId)
        val bottom = (load(ids.adBannerOldId, AdsSizes.SMART) as FrameLayout).getChildAt(0) as MaxAdView
        val mrec = load(ids.adBannerNewId, AdsSizes.MREC) as MaxAdView
        ShadowLooper.idleMainLooper()
        // After the looper runs, each unit has paid once, in load order.
        assertEquals(listOf(ids.adBannerOldId, ids.adBannerNewId), paid)

        // After the old banner is hidden, reloading both views adds revenue only for the MREC:
        // hiding tore down only the bottom banner's view.
        hide(ids.adBannerOldId)
        bottom.loadAd()
        mrec.loadAd()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(ids.adBannerOldId, ids.adBannerNewId, ids.adBannerNewId), paid)
    }

    @Test
    fun placementLabels() {
        // Each new or old id maps to its own label, and an unknown id falls back to "OLD REWARDED
        // VIDEO".
        val labels = listOf(ids.adBannerNewId, ids.adBannerOldId, ids.adInterstitialNewId, ids.adInterstitialOldId,
            ids.adRewardedVideoNewId, ids.adRewardedVideoOldId, "other").map { it.toPlacementLabel() }
        assertEquals(listOf("NEW BANNER", "OLD BANNER", "NEW INTERSTITIAL", "OLD INTERSTITIAL", "NEW REWARDED VIDEO",
            "OLD REWARDED VIDEO", "OLD REWARDED VIDEO"), labels)
    }
}
