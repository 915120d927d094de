/*
 * Drives the SDK's mediation adapter through a MaxMediationHost and checks the initialization
 * statuses and the interstitial and rewarded callbacks that reach a MAX adapter listener. Every
 * callback appends one line to events. next runs an action and returns the newest line once a line
 * has been added. Showing an ad starts FullscreenAdActivity from the host activity. watchAndClose
 * builds that activity from the started intent, advances the main looper past the video and taps
 * close.
 */
package sdk

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import app.vast.CloseButtonView
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.MaxAdapter.InitializationStatus.INITIALIZED_FAILURE
import com.applovin.mediation.adapter.MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS
import com.applovin.mediation.adapter.MaxAdapter.InitializationStatus.INITIALIZING
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapters.MaxMediationHost
import com.eltetor.adapter.EltetorMediationAdapter
import com.eltetor.mobileadssdk.adviews.FullscreenAdActivity
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdk.SdkTestSupport.waitFor

/** MAX (its stand-in host) runs the adapter: statuses and callbacks reach MAX's listener. */
@RunWith(RobolectricTestRunner::class)
class MediationAdapterTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The host is given the adapter's class name and the activity that ads are shown from.
     */
    private val max = MaxMediationHost(EltetorMediationAdapter::class.java.name, activity)
    /**
     * Callbacks can be appended while the test thread reads the list inside waitFor, so a
     * copy-on-write list is used.
     */
    private val events = CopyOnWriteArrayList<String>()

    @Before
    fun setUp() {
        // Both units serve the same inline VAST file and are registered again before every test.
        SdkTestSupport.server.addAdUnit("inter", "inline.xml").addAdUnit("rewarded", "inline.xml")
        SdkTestSupport.pointSdkAtServer()
    }

    private fun initialize(appId: String = SdkTestSupport.API_KEY): List<String> {
        val statuses = CopyOnWriteArrayList<String>()
        max.initialize(appId) { status, message -> statuses += "$status $message" }
        // Initialization always reports two statuses, INITIALIZING and then the outcome.
        waitFor { statuses.size == 2 }
        // After a failure, waits for the SDK's reset so that the next step does not see the failed
        // state.
        if (statuses.last().startsWith("$INITIALIZED_FAILURE")) SdkTestSupport.awaitFailureReset()
        return statuses
    }

    /**
     * Snapshots the list size first, so only lines added by the action end the wait. If the action
     * adds several lines, the newest one is returned.
     */
    private fun next(action: () -> Unit): String {
        val count = events.size
        action()
        waitFor { events.size > count }
        return events.last()
    }

    @Test
    fun maxInitializesLoadsAndShowsThroughTheAdapter() {
        assertEquals(listOf("$INITIALIZING null", "$INITIALIZED_SUCCESS null"), initialize())
        assertEquals("interLoaded", next { max.loadInterstitialAd("inter", listener) })
        max.showInterstitialAd("inter", listener)
        watchAndClose()
        // An interstitial reports loaded, displayed and hidden in that order, with no click.
        assertEquals(listOf("interLoaded", "interDisplayed", "interHidden"), events)

        events.clear()
        assertEquals("rewardedLoaded", next { max.loadRewardedAd("rewarded", listener) })
        max.showRewardedAd("rewarded", listener)
        watchAndClose()
        // A rewarded ad's sequence is: video started, displayed, video completed, then a reward of
        // amount 0, then hidden.
        assertEquals(listOf("rewardedLoaded", "videoStarted", "rewardedDisplayed", "videoCompleted", "rewarded 0", "rewardedHidden"), events)
    }

    @Test
    fun statusesAndErrorsReachMax() {
        // The server has no such key and answers 401, which the adapter passes on as
        // INITIALIZED_FAILURE with the SDK's message.
        val failed = initialize("00000000-0000-0000-0000-000000000001")
        assertEquals(listOf("$INITIALIZING null", "$INITIALIZED_FAILURE Initialization failed. Response code: 401; Message: Unauthorized;"), failed)

        initialize()
        val noAds = "No ads available. Response code: 204; Message: No Content"
        // All four failures carry MAX's INTERNAL_ERROR code. The SDK's own error code and message
        // go into the third-party fields, and that code differs for each of the four callbacks.
        val internal = MaxAdapterError.INTERNAL_ERROR.code
        assertEquals("interLoadFailed $internal 2 $noAds", next { max.loadInterstitialAd("none", listener) })
        assertEquals("rewardedLoadFailed $internal 4 $noAds", next { max.loadRewardedAd("none", listener) })
        assertEquals("interDisplayFailed $internal 1 Ad must be loaded first", next { max.showInterstitialAd("none", listener) })
        assertEquals("rewardedDisplayFailed $internal 3 Ad must be loaded first", next { max.showRewardedAd("none", listener) })

        next { max.loadInterstitialAd("inter", listener) }
        // After destroy(), a show for a loaded ad starts no activity and triggers no further
        // callback.
        max.destroy()
        max.showInterstitialAd("inter", listener)
        // Drains the main looper so that any start posted by show() would already have been
        // recorded.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("interLoaded", events.last())
    }

    /** The device opens the ad's activity; the video plays to its end and close is tapped. */
    private fun watchAndClose() {
        val ad = Robolectric.buildActivity(FullscreenAdActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // 170 steps of 100 ms give 17 s of looper time, enough for the video to play to its end
        // before close is tapped.
        repeat(170) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        // The !! fails the test if the ad screen has no close button.
        find(ad.window.decorView)!!.performClick()
        // Matches both interHidden and rewardedHidden, so the helper serves either ad type.
        waitFor { events.last().endsWith("Hidden") }
    }

    /**
     * Searches the view tree depth first and returns the first CloseButtonView found, or null if
     * there is none.
     */
    private fun find(view: View): View? = view as? CloseButtonView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }

    private val listener = object : MaxInterstitialAdapterListener, MaxRewardedAdapterListener {
        // Formats an error as "code third-party-code message", for example "<INTERNAL_ERROR code>
        // 2 No ads available…".
        private fun MaxAdapterError.text() = "$code $thirdPartySdkErrorCode $thirdPartySdkErrorMessage"

        override fun onInterstitialAdLoaded() { events += "interLoaded" }
        override fun onInterstitialAdLoadFailed(error: MaxAdapterError) { events += "interLoadFailed ${error.text()}" }
        override fun onInterstitialAdDisplayed() { events += "interDisplayed" }
        override fun onInterstitialAdDisplayFailed(error: MaxAdapterError) { events += "interDisplayFailed ${error.text()}" }
        override fun onInterstitialAdClicked() { events += "interClicked" }
        override fun onInterstitialAdHidden() { events += "interHidden" }
        override fun onRewardedAdLoaded() { events += "rewardedLoaded" }
        override fun onRewardedAdLoadFailed(error: MaxAdapterError) { events += "rewardedLoadFailed ${error.text()}" }
        override fun onRewardedAdDisplayed() { events += "rewardedDisplayed" }
        override fun onRewardedAdDisplayFailed(error: MaxAdapterError) { events += "rewardedDisplayFailed ${error.text()}" }
        override fun onRewardedAdClicked() { events += "rewardedClicked" }
        override fun onRewardedAdHidden() { events += "rewardedHidden" }
        override fun onRewardedAdVideoStarted() { events += "videoStarted" }
        override fun onRewardedAdVideoCompleted() { events += "videoCompleted" }
        override fun onUserRewarded(reward: MaxReward) { events += "rewarded ${reward.getAmount()}" }
    }
}
