/*
 * Holds the shared ad server and the helpers that every SDK test uses. These include setting the
 * system property the SDK reads its server from, initializing the SDK while collecting its status
 * callbacks, and polling a condition while draining Robolectric's main looper. The server starts
 * on first use and stays up for the rest of the run, so units and keys added by one test remain
 * for later ones.
 */
package sdk

import adserver.AdServer
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import api.InterstitialAd
import api.RewardedAd
import com.eltetor.mobileadssdk.EltetorMobileAds
import com.eltetor.mobileadssdk.internal.EltetorMobileAdsInternal
import app.vast.AdRequestConfig
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Shadows.shadowOf

/**
 * The ad-server stand-in (on the VAST files of src/test/resources/vast) that the SDK's URLs point
 * at, and waiting for the SDK's background work.
 */
object SdkTestSupport {
    const val API_KEY = "3f1c2a9e-5b7d-4e8a-9c0b-1d2e3f4a5b6c"
    /**
     * Its non-positive timeouts are the values that InitializationTest expects the SDK to replace.
     */
    const val CONFIG = """{"can_continue":true,"load_timeout":-1,"max_timeout":0,"read_timeout":-7,"omsdk_enabled":true,"data_dog_level":3}"""

    /**
     * lazy ensures the server is started only once and shared by every test class that touches it.
     */
    val server: AdServer by lazy { AdServer(File("src/test/resources/vast")).addApiKey(API_KEY, CONFIG).start() }

    fun pointSdkAtServer() {
        System.setProperty("bmas.server", server.url)
    }

    /** Initializes the SDK with [apiKey] and returns the statuses and messages it reported. */
    fun initialize(apiKey: String = API_KEY): List<Pair<EltetorMobileAds.InitializationStatus, String?>> {
        val results = CopyOnWriteArrayList<Pair<EltetorMobileAds.InitializationStatus, String?>>()
        // The callback can run on another thread, hence the thread-safe results list.
        EltetorMobileAds.initialize(RuntimeEnvironment.getApplication(), apiKey, "2.0.0", "Test") { status, message ->
            results += status to message
        }
        // Returns only after both statuses, INITIALIZING and the outcome, have arrived.
        waitFor { results.size == 2 }
        if (results.last().first == EltetorMobileAds.InitializationStatus.INITIALIZED_FAILURE) awaitFailureReset()
        return results
    }

    /** A failure is reported before the SDK resets its state: waits for the reset as well. */
    fun awaitFailureReset() = waitFor {
        // The reset is complete when the SDK reports itself uninitialized and all three timeouts
        // are back at 15000.
        !EltetorMobileAdsInternal.initialized && AdRequestConfig.run { listOf(loadTimeout, maxTimeout, readTimeout) }.all { it == 15000 }
    }

    /**
     * Checks done before the deadline, so a condition that is already true returns without idling.
     * Otherwise it drains the main looper and sleeps 10 ms per round. After timeoutMs, which
     * defaults to 10 s, check throws IllegalStateException("Timed out").
     */
    fun waitFor(timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Records each callback as a line, e.g. "loaded unit-1" or "loadFailed unit-1: message". */
    class RecordingListener : InterstitialAd.InterstitialAdListener, RewardedAd.RewardedAdListener {
        /**
         * A copy-on-write list, because callbacks may arrive on other threads while tests read it.
         */
        val events = CopyOnWriteArrayList<String>()

        override fun onAdLoaded(adUnitId: String) { events += "loaded $adUnitId" }
        override fun onAdLoadFailed(adUnitId: String, message: String?) { events += "loadFailed $adUnitId: $message" }
        override fun onAdShowFailed(adUnitId: String, message: String?) { events += "showFailed $adUnitId: $message" }
        override fun onAdClosed(adUnitId: String) { events += "closed $adUnitId" }
        override fun onAdImpression(adUnitId: String) { events += "impression $adUnitId" }
        override fun onAdClicked(adUnitId: String) { events += "clicked $adUnitId" }
        override fun onUserRewarded(adUnitId: String) { events += "rewarded $adUnitId" }
    }
}
