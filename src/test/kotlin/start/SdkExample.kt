/*
 * Runs the ads SDK as a host app would: it initializes with an API key registered on a local
 * AdServer, loads an interstitial once initialization succeeds, then shows it, lets it play to its
 * end card and closes it. Progress comes from pumping the main looper. Between steps the test
 * reads the cached VastAd, the latest measurement session and the server's tracking hits into a
 * text log. The full-screen activity is built from the intent show() started, and it is torn down
 * before the server stops.
 */
package start

import adserver.AdServer
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import api.InterstitialAd
import app.vast.AdCache
import app.vast.CloseButtonView
import app.vast.SessionRegistry
import app.vast.VastAd
import com.eltetor.mobileadssdk.EltetorMobileAds
import com.eltetor.mobileadssdk.adviews.FullscreenAdActivity
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The README's example: a host app initializes the ads SDK against the ad-server stand-in, loads
 * an interstitial and shows it; what it reports goes to target/sdk-example.log, screenshots of the
 * playing ad and of its end card to target/sdk-example-playing.png and -endcard.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SdkExample {
    @Test
    fun run() {
        val apiKey = "3f1c2a9e-5b7d-4e8a-9c0b-1d2e3f4a5b6c"
        val server = AdServer(File("src/test/resources/vast"))
            .addApiKey(apiKey, """{"can_continue":true,"load_timeout":10000,"max_timeout":15000,"read_timeout":10000,"omsdk_enabled":true,"data_dog_level":2}""")
            .addAdUnit("example-interstitial", "inline.xml")
            .start()
        System.setProperty("bmas.server", server.url)
        val log = StringBuilder()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val interstitial = InterstitialAd("example-interstitial", activity)
        interstitial.setAdListener(object : InterstitialAd.InterstitialAdListener {
            override fun onAdLoaded(adUnitId: String) { log.appendLine("onAdLoaded $adUnitId") }
            override fun onAdLoadFailed(adUnitId: String, message: String?) { log.appendLine("onAdLoadFailed $adUnitId: $message") }
            override fun onAdShowFailed(adUnitId: String, message: String?) { log.appendLine("onAdShowFailed $adUnitId: $message") }
            override fun onAdClosed(adUnitId: String) { log.appendLine("onAdClosed $adUnitId") }
            override fun onAdImpression(adUnitId: String) { log.appendLine("onAdImpression $adUnitId") }
            override fun onAdClicked(adUnitId: String) { log.appendLine("onAdClicked $adUnitId") }
        })

        EltetorMobileAds.initialize(activity, apiKey, "2.0.0", "Example") { status, message ->
            log.appendLine("initialize: $status ${message.orEmpty()}")
            // Posted with runOnUiThread; any other status leaves the ad unloaded, and the wait
            // below stops on a FAILURE status instead.
            if (status == EltetorMobileAds.InitializationStatus.INITIALIZED_SUCCESS) activity.runOnUiThread { interstitial.load() }
        }
        val end = System.currentTimeMillis() + 20000
        // onAdLoad matches both onAdLoaded and onAdLoadFailed, and FAILURE matches an initialize
        // status containing that word; the wait ends on either or after 20 s.
        while (!log.contains("onAdLoad") && !log.contains("FAILURE") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // The last ad cached for the unit; the cast throws if that ad holds data of another type,
        // and all lines below print null when nothing was cached.
        val ad = AdCache.adCache["example-interstitial"]?.lastOrNull()?.adData as VastAd?
        log.appendLine("media file chosen: ${ad?.adId}")
        log.appendLine("impression trackers: ${ad?.impressions?.map { it.content }}")
        log.appendLine("time offset trackers: ${ad?.timeOffsetEvents}")
        log.appendLine("progress trackers: ${ad?.progressEvents}")
        log.appendLine("companion: ${ad?.companionAds?.map { "${it.width}x${it.height} ${it.vastResource.resource}" }}")
        log.appendLine("icon: ${ad?.iconCreative?.vastResource?.resource}")

        // show() starts the full-screen activity; the host's activity hands its intent to Robolectric.
        interstitial.show()
        shadowOf(Looper.getMainLooper()).idle()
        val screen = Robolectric.buildActivity(FullscreenAdActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        // 4000 ms is 40 steps of 100 ms, so the playing screenshot is taken 4 s in.
        play(4000)
        screenshot(screen.get(), "target/sdk-example-playing.png")
        // The most recent session is read once and reused for the later lines, both during and
        // after playback.
        val session = SessionRegistry.current.sessions.lastOrNull()
        log.appendLine("view hierarchy sent to the measurement script while playing: ${session?.statePublisher?.getWebView()?.let { shadowOf(it).lastEvaluatedJavascript }}")
        // 12 more seconds, 16 s in all, before the end card is captured.
        play(12000)
        screenshot(screen.get(), "target/sdk-example-endcard.png")
        log.appendLine("measurement session: verification scripts ${session?.config?.verificationScripts?.map { it.url }}, ad view ${session?.adView?.get()?.javaClass?.simpleName}")
        log.appendLine("measurement events: ${session?.statePublisher?.published}")
        findClose(screen.get().window.decorView)?.performClick()
        // Half a second for the click's posted work before isFinishing is read.
        play(500)
        log.appendLine("finishing: ${screen.get().isFinishing}")
        log.appendLine("ad server tracking hits: ${server.hits}")
        // Drives the full-screen activity through the rest of its lifecycle before the server goes
        // away.
        screen.pause().stop().destroy()
        server.stop()
        File("target/sdk-example.log").writeText(log.toString())
        print(log)
    }

    /** Lets the ad play for [ms] on the main looper's clock, giving the SDK's network calls time. */
    private fun play(ms: Long) = repeat((ms / 100).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(5)
    }

    /**
     * Depth-first search returning the first CloseButtonView, or null.
     */
    private fun findClose(view: View): CloseButtonView? = view as? CloseButtonView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findClose(group.getChildAt(it)) } }

    /**
     * Unlike the shared screenshot helper, this one takes an activity and a path string and draws
     * the activity's decor view.
     */
    private fun screenshot(screen: Activity, path: String) {
        val root = screen.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
