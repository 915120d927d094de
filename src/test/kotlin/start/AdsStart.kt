/*
 * Opens the game screen with the ad units set as a system property, fires the page-finished
 * callback by hand, then feeds bridge messages to the activity that the web view exposes as
 * nativeBridge, just as the page would. Each send waits for the reply JavaScript carrying its call
 * id, and the banner steps also wait on the layout. Screenshots and the app's log are saved under
 * target/ads-start.
 */
package start

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import com.fenrivel.base.R
import com.fenrivel.base.activities.UIActivity
import com.fenrivel.utils.helpers.AppPreferences
import com.fenrivel.utils.helpers.ConnectivityHelper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The game page's ads messages (isRewardedVideoReady, showRewardedVideo, showInterstitial,
 * showBanner, hideBanner) sent to the game screen as the page sends them, with the MAX stand-in
 * serving the units of -Dapplovin.availableAdUnits (all the app's units by default). Each reply
 * handed back to the page is printed; screenshots go to target/ads-start, with the app's log.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AdsStart {
    /**
     * Emptied and recreated whenever the class is instantiated, so each run starts with no old
     * screenshots.
     */
    private val out = File("target/ads-start").apply { deleteRecursively(); mkdirs() }

    @Test
    fun start() {
        val ids = ConnectivityHelper.getInstance()
        // A value given on the command line wins; otherwise all six banner, interstitial and
        // rewarded unit IDs, old and new, are made available, comma-separated.
        if (System.getProperty("applovin.availableAdUnits") == null) System.setProperty("applovin.availableAdUnits",
            listOf(ids.adBannerOldId, ids.adBannerNewId, ids.adInterstitialOldId, ids.adInterstitialNewId,
                ids.adRewardedVideoOldId, ids.adRewardedVideoNewId).joinToString(","))
        AppPreferences.setApiUrl("http://localhost/")
        val game = Robolectric.buildActivity(UIActivity::class.java).setup().get()
        val webView = game.findViewById<WebView>(R.id.gameWebView)
        // Robolectric's WebView loads nothing, so the page-finished callback is fired by hand with
        // the last loaded URL.
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        val bridge = shadowOf(webView).getJavascriptInterface("nativeBridge") as UIActivity
        var calls = 0
        fun send(args: String, service: String = "Ads") {
            // Ids count up from 1 per send; the await matches the reply whose JavaScript contains
            // an opening parenthesis and the quoted id, e.g. ("3" for the third message.
            val id = "${++calls}"
            bridge.exec(service, "", id, args)
            println(await { shadowOf(webView).lastEvaluatedJavascript?.takeIf { "(\"$id\"" in it } })
        }
        fun ads(action: String) = send("""[{"action":"$action","args":{}}]""")
        // The user goes first, through the CurrentUser service; the ads messages follow it.
        send("""[{"token":"tk1","userData":{"profile":{"id":"u42","username":{"currentUsername":"Ana",
            "usernamesUsed":[]},"isVip":false,"level":3},"affiliateId":"a1","analytics":{},"settings":{"lang":"en"}}}]""", "CurrentUser")
        ads("isRewardedVideoReady")
        ads("isRewardedVideoReady")
        ads("showRewardedVideo")
        ads("showInterstitial")
        ads("showInterstitial")
        ads("showBanner")
        val banner = await { game.findViewById<View>(R.id.bannerId)?.takeIf { it.height > 0 } }
        // Waits until the game view's top margin equals the banner height, i.e. the game view has
        // moved below the banner.
        await { (webView.layoutParams as FrameLayout.LayoutParams).topMargin.takeIf { it == banner.height } }
        println("Banner ${banner.width}x${banner.height} at top ${banner.top}; game view's top margin " +
            "${(webView.layoutParams as FrameLayout.LayoutParams).topMargin}")
        shot(game.window.decorView, "1-banner")
        ads("hideBanner")
        // runUntil's result is not checked, so after 30 s the screenshot is taken whatever the
        // state.
        runUntil { game.findViewById<View>(R.id.bannerId) == null }
        shot(game.window.decorView, "2-banner-hidden")
        File(RuntimeEnvironment.getApplication().filesDir, "log.txt").copyTo(File(out, "app-log.txt"), overwrite = true)
    }

    private fun shot(view: View, name: String) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        screenshot(view, File(out, "$name.png"))
        println("Screenshot target/ads-start/$name.png")
    }
}
