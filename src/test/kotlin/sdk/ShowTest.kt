/*
 * Shows interstitial, rewarded and VPAID ads in FullscreenAdActivity and checks several things:
 * playback, trackers hit on the local server, listener callbacks, the close countdown, the end
 * card and the measurement session. load starts a load and returns a function that shows the ad
 * and builds the activity from the intent the host started; showLoaded waits for the load first.
 * Time advances through play in 100 ms steps of the main looper. Trackers are read from the
 * server's hits with the "/track/" prefix removed, and views are found by walking the window's
 * view tree.
 */
package sdk

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.media3.ui.PlayerView
import api.InterstitialAd
import api.RewardedAd
import app.vast.AdCache
import app.vast.CloseButtonView
import app.vast.CompanionView
import app.vast.IconView
import app.vast.MuteButton
import app.vast.SessionRegistry
import app.vast.VastAd
import app.vast.ViewabilityController
import app.vast.ViewabilityTracker
import com.eltetor.mobileadssdk.adviews.FullscreenAdActivity
import com.eltetor.mobileadssdk.common.VpaidJsInterface
import java.util.concurrent.TimeUnit.MILLISECONDS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import sdk.SdkTestSupport.RecordingListener
import sdk.SdkTestSupport.server
import sdk.SdkTestSupport.waitFor

@RunWith(RobolectricTestRunner::class)
class ShowTest {
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Typed Any because it holds either an InterstitialAd or a RewardedAd.
     */
    private var ad: Any? = null

    @Before
    fun initialize() {
        SdkTestSupport.pointSdkAtServer()
        SdkTestSupport.initialize()
        // Units are registered before each test. Hits are cleared afterwards, so each test sees
        // only the trackers it causes.
        server.addAdUnit("unit-show", "inline.xml").addAdUnit("unit-vpaid", "vpaid.xml")
        server.hits.clear()
    }

    /** Loads an ad of [unit]; the function returned shows it and returns the started screen. */
    private fun load(unit: String, listener: RecordingListener, rewarded: Boolean = false): () -> ActivityController<FullscreenAdActivity> {
        // The SDK holds its ad listeners weakly: the ad is kept here as a host app keeps it.
        val show = if (rewarded) RewardedAd(unit, host).also { ad = it }.run { setAdListener(listener); load(); ::show }
        else InterstitialAd(unit, host).also { ad = it }.run { setAdListener(listener); load(); ::show }
        return {
            show()
            // Drains the main looper so that the start posted by show() is recorded on the host.
            ShadowLooper.idleMainLooper()
            // nextStartedActivity is consumed here. If show() started nothing, the intent is null.
            Robolectric.buildActivity(FullscreenAdActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        }
    }

    private fun showLoaded(unit: String, listener: RecordingListener, rewarded: Boolean = false) =
        load(unit, listener, rewarded).also { waitFor { "loaded $unit" in listener.events } }()

    /** Plays [ms] on the main looper's clock, leaving the tracking requests time to arrive. */
    private fun play(ms: Long) = repeat((ms / 100).toInt()) {
        ShadowLooper.idleMainLooper(100, MILLISECONDS)
        Thread.sleep(5)
    }

    private fun hits() = server.hits.map { it.removePrefix("/track/") }

    /**
     * Searches depth first and returns the first view of the given type, cast to it, or null if
     * there is none.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? = if (type.isInstance(view)) type.cast(view)
    else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), type) } }

    @Test
    fun interstitialPlaysTracksMeasuresAndCloses() {
        // Robolectric drops the main looper's messages between tests: restart the viewability ticks
        // and free the task queue that an earlier test's dropped result holds.
        ViewabilityTracker.INSTANCE.eventDispatcher.taskRunner.pendingTask = null
        ViewabilityController.getInstance().run { onForegroundChanged(false); onForegroundChanged(true) }
        val listener = RecordingListener()
        val screen = showLoaded("unit-show", listener)
        val root = screen.get().window.decorView
        val close = find(root, CloseButtonView::class.java)!!
        val player = find(root, PlayerView::class.java)!!
        // Picks the measurement session whose ad view is this player; single() fails if there is
        // none or more than one.
        val session = SessionRegistry.current.activeSessions.single { it.adView?.get() === player }
        assertTrue(session.config.verificationScripts.single().url.toString().endsWith("/media/omid-verification.js"))
        play(3000)
        // 3 s of 15: the 10 % tracker has fired, the first quartile and the 5 s offset not yet;
        // the device's volume is at its minimum, so the ad starts muted
        waitFor { hits().size >= 6 }
        // Compared as a set because the requests may arrive in any order.
        assertEquals(setOf("loaded", "mute", "impression", "start", "progress10", "iconView"), hits().toSet())
        assertEquals("3", close.closeText.text.toString())
        // The countdown has not finished, so tapping close leaves the screen open.
        close.performClick()
        assertFalse(screen.get().isFinishing)
        // the measurement script gets the ad view's place in the view hierarchy
        waitFor { shadowOf(session.statePublisher.getWebView()).lastEvaluatedJavascript.orEmpty().contains("\\\"adSessionId\\\":\\\"${session.id}") }
        assertNotNull(find(root, IconView::class.java))

        // 13 more seconds brings the total to 16 s, past the video's end.
        play(13000)
        val tracked = listOf("impression", "start", "progress10", "firstQuartile", "progress5s", "midpoint", "thirdQuartile", "complete", "companionView")
        waitFor { hits().containsAll(tracked) }
        // Each tracker must be hit exactly once, so repeated firing fails this test.
        tracked.forEach { assertEquals(it, 1, hits().count { hit -> hit == it }) }
        // Start and volume events are filtered out, leaving the milestones in the order they were
        // published.
        assertEquals(listOf("impression", "firstQuartile", "midpoint", "thirdQuartile", "complete"), session.statePublisher.published.filter { !it.startsWith("start") && !it.startsWith("volume") })
        assertEquals(View.VISIBLE, find(root, CompanionView::class.java)!!.visibility)
        // Once the video completes, the player is hidden and the companion end card is shown.
        assertEquals(View.GONE, player.visibility)
        close.performClick()
        waitFor { "closed unit-show" in listener.events && "close" in hits() }
        assertTrue(screen.get().isFinishing)
        // Closing the screen ends the measurement session.
        assertFalse(session in SessionRegistry.current.activeSessions)
    }

    @Test
    fun rewardedAdCountsDownItsVideoAndRewardsOnlyAfterCompletion() {
        val listener = RecordingListener()
        val screen = showLoaded("unit-show", listener, rewarded = true)
        val close = find(screen.get().window.decorView, CloseButtonView::class.java)!!
        play(10000)
        // At 10 s the countdown still shows; a tap neither finishes the screen nor grants the
        // reward.
        assertEquals("6", close.closeText.text.toString())
        close.performClick()
        assertFalse(screen.get().isFinishing)
        assertFalse("rewarded unit-show" in listener.events)
        play(6000)
        // The reward arrives only after the video has played to its end.
        waitFor { "rewarded unit-show" in listener.events }
        close.performClick()
        waitFor { "closed unit-show" in listener.events }
    }

    @Test
    fun closeAfterTheCountdownSkipsAnInterstitialToItsEndCard() {
        val listener = RecordingListener()
        val screen = showLoaded("unit-show", listener)
        val root = screen.get().window.decorView
        val close = find(root, CloseButtonView::class.java)!!
        play(6000)
        // After 6 s the close icon replaces the countdown. A tap then skips to the end card
        // instead of finishing the screen.
        assertEquals(View.VISIBLE, close.closeIcon.visibility)
        close.performClick()
        play(2000)
        assertEquals(View.VISIBLE, find(root, CompanionView::class.java)!!.visibility)
        assertFalse(screen.get().isFinishing)
        waitFor { "skip" in hits() }
        play(10000)
        // A skipped video never reports complete, even after 10 s more.
        assertFalse("complete" in hits())
        close.performClick()
        waitFor { "closed unit-show" in listener.events }
    }

    @Test
    fun loadStartedWhileShowingIsKeptWhenTheShownAdCloses() {
        val listener = RecordingListener()
        val screen = showLoaded("unit-show", listener)
        val close = find(screen.get().window.decorView, CloseButtonView::class.java)!!
        play(6000)
        close.performClick()
        play(2000)
        // a new load starts while the end card shows, and the user closes the ad at once
        val interstitial = ad as InterstitialAd
        interstitial.load()
        close.performClick()
        // Two loaded callbacks mean the load started during the end card finished as well; the
        // show below must use that load.
        waitFor { "closed unit-show" in listener.events && listener.events.count { it == "loaded unit-show" } == 2 }
        interstitial.show()
        ShadowLooper.idleMainLooper()
        assertEquals(FullscreenAdActivity::class.java.name, shadowOf(host).nextStartedActivity?.component?.className)
        assertFalse(listener.events.any { it.startsWith("showFailed") })
    }

    @Test
    fun tapPauseResumeAndUnmuteFireTheirTrackers() {
        val listener = RecordingListener()
        val screen = showLoaded("unit-show", listener)
        play(1000)
        val player = find(screen.get().window.decorView, PlayerView::class.java)!!
        // A down and an up 50 ms apart at the same point form a tap, which counts as a click.
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        player.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        // Pausing and resuming the activity fires the pause and resume trackers.
        screen.pause().resume()
        // The ad started muted, so this tap unmutes it.
        find(screen.get().window.decorView, MuteButton::class.java)!!.performClick()
        waitFor { hits().containsAll(listOf("click", "pause", "resume", "unmute")) && "clicked unit-show" in listener.events }
        // The click opens the landing page through an activity start from the ad screen.
        assertEquals("https://advertiser.example/landing", shadowOf(screen.get()).nextStartedActivity.dataString)
    }

    @Test
    fun screenWithoutAdIdentifierCloses() {
        // The intent carries only the unit id, with no ad identifier, so the screen finishes
        // itself.
        val intent = Intent(host, FullscreenAdActivity::class.java).putExtra("UNIT_ID", "unit-show")
        val screen = Robolectric.buildActivity(FullscreenAdActivity::class.java, intent).setup()
        ShadowLooper.idleMainLooper()
        assertTrue(screen.get().isFinishing)
    }

    @Test
    fun vpaidCreativeEventsFireTheSameTrackersAndCallbacks() {
        val listener = RecordingListener()
        val show = load("unit-vpaid", listener, rewarded = true)
        // The lambda re-reads the cache on every call and returns null until the VPAID creative's
        // player exists.
        val player = { (AdCache.adCache["unit-vpaid"]?.lastOrNull()?.adData as VastAd?)?.vpaidCreative?.vpaidPlayer }
        waitFor { player() != null }
        // The creative's JavaScript reaches the SDK through this interface, so the test calls its
        // methods directly in place of the creative.
        val creative = shadowOf(player()).getJavascriptInterface("vpaidBridge") as VpaidJsInterface
        // the ad is loaded when its creative says so
        play(300)
        // Even after 300 ms, loaded is not reported until the creative says it has loaded.
        assertTrue(listener.events.isEmpty())
        creative.onHandshakeVersion("2.0")
        creative.onAdLoaded()
        waitFor { "loaded unit-vpaid" in listener.events }
        val screen = show()
        creative.onAdStarted()
        creative.onAdImpression()
        creative.onAdVideoStart()
        creative.onAdVideoFirstQuartile()
        creative.onAdVideoMidpoint()
        creative.onAdVideoThirdQuartile()
        creative.onAdClickThru(null, null, true)
        play(200)
        // Events up to the click do not grant the reward; only video completion does.
        assertFalse("rewarded unit-vpaid" in listener.events)
        creative.onAdVideoComplete()
        val tracked = listOf("impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "click", "complete").map { "vpaid-$it" }
        waitFor { hits().containsAll(tracked) && "rewarded unit-vpaid" in listener.events }
        // Callbacks arrive in this order with one of each; the ad's clickthrough URL opens as
        // shown below.
        assertEquals(listOf("loaded", "impression", "clicked", "rewarded"), listener.events.map { it.substringBefore(" ") })
        assertEquals("https://advertiser.example/vpaid", shadowOf(screen.get()).nextStartedActivity.dataString)
    }
}
