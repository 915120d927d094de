/*
 * Drives the mediation adapter end to end: a MaxMediationHost built for the adapter class
 * initializes it, then loads and shows an interstitial and a rewarded ad from a local AdServer. It
 * then tries an unknown unit and shows once more after destroy. Every callback reaches
 * MaxListener, which appends a line to the shared log, and the test moves on by pumping the main
 * looper until that log grows. Initialization has to finish before any load, and each show is
 * followed by watchToTheEnd, which consumes the activity intent that show started.
 */
package start

import adserver.AdServer
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import app.vast.CloseButtonView
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapters.MaxMediationHost
import com.eltetor.adapter.EltetorMediationAdapter
import com.eltetor.mobileadssdk.adviews.FullscreenAdActivity
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's example of the MAX adapter: MAX (its stand-in host) runs the Eltetor adapter against
 * the ad-server stand-in; each status and callback that reaches MAX goes to target/adapter-example.log.
 */
@RunWith(RobolectricTestRunner::class)
class AdapterExample {
    /**
     * Callbacks can arrive off the test thread, so the list is copy-on-write; its size is the
     * progress counter that step and waitFor poll.
     */
    private val log = CopyOnWriteArrayList<String>()

    @Test
    fun run() {
        val appId = "3f1c2a9e-5b7d-4e8a-9c0b-1d2e3f4a5b6c"
        // Both units serve the same inline.xml from src/test/resources/vast, so the interstitial
        // and rewarded runs play the same creative.
        val server = AdServer(File("src/test/resources/vast"))
            .addApiKey(appId, """{"can_continue":true,"load_timeout":10000,"max_timeout":15000,"read_timeout":10000}""")
            .addAdUnit("max-interstitial", "inline.xml")
            .addAdUnit("max-rewarded", "inline.xml")
            .start()
        System.setProperty("bmas.server", server.url)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val max = MaxMediationHost(EltetorMediationAdapter::class.java.name, activity)
        val listener = MaxListener()

        step { max.initialize(appId) { status, message -> log += "initialize: $status ${message.orEmpty()}" } }
        // Only the initialize lambda has written to the log so far, so this waits for a second
        // initialize entry after the one step already saw.
        waitFor { log.size == 2 }
        step { max.loadInterstitialAd("max-interstitial", listener) }
        // Not wrapped in step: the show's callbacks are awaited by watchToTheEnd, which waits for
        // the Hidden() entry.
        max.showInterstitialAd("max-interstitial", listener)
        watchToTheEnd(activity)
        step { max.loadRewardedAd("max-rewarded", listener) }
        max.showRewardedAd("max-rewarded", listener)
        watchToTheEnd(activity)
        // step returns on the first callback logged for this load, whichever it is.
        step { max.loadInterstitialAd("unknown-unit", listener) }
        step { max.loadInterstitialAd("max-interstitial", listener) }
        // Marks the log size so the line below can report how many callbacks the show after
        // destroy produced; 0 means none arrived.
        val before = log.size
        max.destroy()
        max.showInterstitialAd("max-interstitial", listener)
        shadowOf(Looper.getMainLooper()).idle()
        log += "show after onDestroy: activity started ${shadowOf(activity).nextStartedActivity?.component?.className ?: "none"}, callbacks ${log.size - before}"
        server.stop()
        File("target/adapter-example.log").writeText(log.joinToString("\n", postfix = "\n"))
        println(log.joinToString("\n"))
    }

    /** The device opens the ad's activity; the ad plays to its end and its close button is tapped. */
    private fun watchToTheEnd(activity: Activity) {
        // nextStartedActivity removes the intent from the queue, so each show is watched once; if
        // the show started nothing, there is nothing to watch.
        val intent = shadowOf(activity).nextStartedActivity ?: return
        val ad = Robolectric.buildActivity(FullscreenAdActivity::class.java, intent).setup().get()
        // 170 steps of 100 ms advance the looper clock by 17 s, so the player runs through that
        // much time before the close button is looked up.
        repeat(170) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        val close = find(ad.window.decorView) { it is CloseButtonView }
        close?.performClick()
        // Both onInterstitialAdHidden() and onRewardedAdHidden() end with Hidden(), so the same
        // wait serves either ad; without a close button to click it runs to its 20 s limit.
        waitFor { log.last().endsWith("Hidden()") }
    }

    /**
     * Depth-first, parent before children: returns the first matching view, or null when none
     * matches.
     */
    private fun find(view: View, match: (View) -> Boolean): View? =
        if (match(view)) view else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), match) } }

    /** Runs [action] and waits for the next callback. */
    private fun step(action: () -> Unit) {
        val count = log.size
        action()
        // Any new entry ends the wait, whichever callback it is.
        waitFor { log.size > count }
    }

    private fun waitFor(done: () -> Boolean) {
        // Wall-clock limit of 20 s; on timeout it returns quietly, so the test carries on and the
        // log shows what did arrive.
        val end = System.currentTimeMillis() + 20000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** MAX's side of the adapter's callbacks: each one is logged with what it carries. */
    private inner class MaxListener : MaxInterstitialAdapterListener, MaxRewardedAdapterListener {
        /**
         * Formats both the mediation error and the network's own code and message carried in it.
         */
        private fun error(e: MaxAdapterError) = "MaxAdapterError(code ${e.code} ${e.message}, network code ${e.thirdPartySdkErrorCode}: ${e.thirdPartySdkErrorMessage})"

        override fun onInterstitialAdLoaded() { log += "onInterstitialAdLoaded()" }
        override fun onInterstitialAdLoadFailed(error: MaxAdapterError) { log += "onInterstitialAdLoadFailed(${error(error)})" }
        override fun onInterstitialAdDisplayed() { log += "onInterstitialAdDisplayed()" }
        override fun onInterstitialAdDisplayFailed(error: MaxAdapterError) { log += "onInterstitialAdDisplayFailed(${error(error)})" }
        override fun onInterstitialAdClicked() { log += "onInterstitialAdClicked()" }
        override fun onInterstitialAdHidden() { log += "onInterstitialAdHidden()" }
        override fun onRewardedAdLoaded() { log += "onRewardedAdLoaded()" }
        override fun onRewardedAdLoadFailed(error: MaxAdapterError) { log += "onRewardedAdLoadFailed(${error(error)})" }
        override fun onRewardedAdDisplayed() { log += "onRewardedAdDisplayed()" }
        override fun onRewardedAdDisplayFailed(error: MaxAdapterError) { log += "onRewardedAdDisplayFailed(${error(error)})" }
        override fun onRewardedAdClicked() { log += "onRewardedAdClicked()" }
        override fun onRewardedAdHidden() { log += "onRewardedAdHidden()" }
        override fun onRewardedAdVideoStarted() { log += "onRewardedAdVideoStarted()" }
        override fun onRewardedAdVideoCompleted() { log += "onRewardedAdVideoCompleted()" }
        override fun onUserRewarded(reward: MaxReward) { log += "onUserRewarded(${reward.getAmount()} ${reward.getLabel()})" }
    }
}
