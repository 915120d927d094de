package start

import adserver.AdServer
import android.app.Activity
import android.os.Looper
import api.InterstitialAd
import app.vast.AdCache
import app.vast.VastAd
import com.eltetor.mobileadssdk.EltetorMobileAds
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's example: a host app initializes the ads SDK against the ad-server stand-in and
 * loads an interstitial; what it reports goes to target/sdk-example.log.
 */
@RunWith(RobolectricTestRunner::class)
class SdkExample {
    @Test
    fun run() {
        val apiKey = "3f1c2a9e-5b7d-4e8a-9c0b-1d2e3f4a5b6c"
        val server = AdServer(File("src/test/resources/vast"))
            .addApiKey(apiKey, """{"can_continue":true,"load_timeout":10000,"max_timeout":15000,"read_timeout":10000,"data_dog_level":2}""")
            .addAdUnit("example-interstitial", "inline.xml")
            .start()
        System.setProperty("bmas.server", server.url)
        val log = StringBuilder()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        var done = false
        EltetorMobileAds.initialize(activity, apiKey, "2.0.0", "Example") { status, message ->
            log.appendLine("initialize: $status ${message.orEmpty()}")
            if (status == EltetorMobileAds.InitializationStatus.INITIALIZED_SUCCESS) {
                activity.runOnUiThread {
                    InterstitialAd("example-interstitial", activity).apply {
                        setAdListener(object : InterstitialAd.InterstitialAdListener {
                            override fun onAdLoaded(adUnitId: String) { log.appendLine("onAdLoaded $adUnitId"); done = true }
                            override fun onAdLoadFailed(adUnitId: String, message: String?) { log.appendLine("onAdLoadFailed $adUnitId: $message"); done = true }
                            override fun onAdShowFailed(adUnitId: String, message: String?) {}
                            override fun onAdClosed(adUnitId: String) {}
                            override fun onAdImpression(adUnitId: String) {}
                            override fun onAdClicked(adUnitId: String) {}
                        })
                        load()
                    }
                }
            } else if (status == EltetorMobileAds.InitializationStatus.INITIALIZED_FAILURE) done = true
        }
        val end = System.currentTimeMillis() + 20000
        while (!done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val ad = AdCache.adCache["example-interstitial"]?.lastOrNull()?.adData as VastAd?
        log.appendLine("media file chosen: ${ad?.adId}")
        log.appendLine("impression trackers: ${ad?.clickThroughs?.map { it.content }}")
        log.appendLine("time offset trackers: ${ad?.clickTrackings}")
        log.appendLine("progress trackers: ${ad?.errors}")
        log.appendLine("companion: ${ad?.uniqueTags?.map { "${it.width}x${it.height} ${it.vastResource.resource}" }}")
        log.appendLine("icon: ${ad?.creative?.vastResource?.resource}")
        while (server.hits.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10)
        log.appendLine("ad server tracking hits: ${server.hits}")
        server.stop()
        File("target/sdk-example.log").writeText(log.toString())
        print(log)
    }
}
