/*
 * Loads interstitial ads from the shared local ad server and checks what the SDK parsed from the
 * VAST files and reported to a RecordingListener. Before each test, the SDK is pointed at the
 * server and initialized. loadInterstitial then registers the unit's VAST file, starts a load and
 * blocks until the listener holds its first callback. The parsed ad is then read back from
 * AdCache. errorPaths starts a second server on a temporary folder to build a wrapper chain deeper
 * than the SDK follows, and then points the SDK back at the shared server.
 */
package sdk

import android.app.Activity
import java.io.File
import api.InterstitialAd
import api.RewardedAd
import app.vast.AdCache
import app.vast.VastAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import sdk.SdkTestSupport.RecordingListener
import sdk.SdkTestSupport.server
import sdk.SdkTestSupport.waitFor

@RunWith(RobolectricTestRunner::class)
class AdLoadTest {
    /**
     * setup() takes the activity through create, start and resume, so the ads get a live host
     * activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun initialize() {
        // The server property is set first because initialize sends its request to whichever
        // server that property names.
        SdkTestSupport.pointSdkAtServer()
        SdkTestSupport.initialize()
    }

    /**
     * Each loadInterstitial call overwrites this field, so only the most recent ad stays strongly
     * referenced.
     */
    private var ad: InterstitialAd? = null

    /**
     * A null vastFile loads a unit that the server already has, or one it was never given, such as
     * unit-none. Only the first callback is awaited, so later callbacks can still be appended to
     * the returned listener.
     */
    private fun loadInterstitial(unit: String, vastFile: String?): RecordingListener {
        vastFile?.let { server.addAdUnit(unit, it) }
        val listener = RecordingListener()
        // The SDK holds its ad listeners weakly: the ad is kept here as a host app keeps it.
        ad = InterstitialAd(unit, activity).apply { setAdListener(listener); load() }
        // waitFor also drains the main looper, which delivers callbacks that the SDK posts there.
        waitFor { listener.events.isNotEmpty() }
        return listener
    }

    /**
     * Reads the newest cache entry for the unit. The !! throws if the load cached nothing, and the
     * cast fails if the ad data is not a VastAd.
     */
    private fun loadedAd(unit: String) = AdCache.adCache[unit]!!.last().adData as VastAd

    /**
     * Keeps only the text after "/track/", so a tracker ending in "/track/start_b" becomes
     * "start_b" and the checks do not depend on the server's address. A URL without that marker is
     * kept whole.
     */
    private fun urls(events: List<app.vast.TrackingEvent>) = events.map { it.content.substringAfter("/track/") }

    /**
     * Counts the live threads with this exact name. Callers compare the count from before a load
     * with the count after it.
     */
    private fun preloaderThreads() = Thread.getAllStackTraces().keys.count { it.name == "VideoPreloadingThread" }

    @Test
    fun loadsAnInterstitialFromAnInlineVast() {
        // The count is taken before the load, so preloader threads left over from earlier tests do
        // not affect the check.
        val preloaders = preloaderThreads()
        assertEquals(listOf("loaded unit-inline"), loadInterstitial("unit-inline", "inline.xml").events)
        // the media file's preloading thread ends with the load
        waitFor { preloaderThreads() <= preloaders }
        val ad = loadedAd("unit-inline")
        // the 480x320 file fits the screen better than the 1920x1080 one
        assertTrue(ad.adId, ad.adId!!.endsWith("/media/clip_small.mp4"))
        assertEquals("UAID-1" to "StandIn", ad.adTitle to ad.adSystem)
        assertEquals(listOf("impression"), urls(ad.impressions))
        assertEquals(listOf("click"), urls(ad.clickTrackers))
        // Each time-offset tracker is paired with its offset in milliseconds: start fires at 0 ms
        // and progress5s at 5000 ms.
        assertEquals(listOf("start" to 0, "progress5s" to 5000), ad.timeOffsetEvents.map { urls(listOf(it))[0] to it.offsetMs })
        // Progress trackers are stored as fractions of the duration, so 0.1f is the 10 % point.
        assertEquals(listOf(0.1f, 0.25f, 0.5f, 0.75f), ad.progressEvents.map { it.progressPercentage })
        assertEquals(listOf("complete", "close", "pause"), urls(ad.completeEvents + ad.closeEvents + ad.pauseEvents))
        val companion = ad.companionAds.single()
        assertEquals(listOf(300, 250), listOf(companion.width, companion.height))
        assertEquals("https://advertiser.example/endcard", companion.label)
        val icon = ad.iconCreative!!
        assertEquals(listOf(2000, 5000, 20), listOf(icon.width, icon.height, icon.vastResource.width))
        assertEquals(listOf("iconClick", "iconView"), urls(icon.clickTrackers + icon.viewTrackers))
        // The loaded tracker is hit in the background after the callback, so the test polls for it
        // instead of asserting at once.
        waitFor { "/track/loaded" in server.hits }
    }

    @Test
    fun wrapperChainMergesTrackersIntoTheInlineAd() {
        assertEquals(listOf("loaded unit-wrapped"), loadInterstitial("unit-wrapped", "wrapper_a.xml").events)
        val ad = loadedAd("unit-wrapped")
        // The inline ad's own trackers come first, followed by each wrapper's. wrapper_a.xml, the
        // file the unit serves, contributes its trackers last.
        assertEquals(listOf("impression", "impression_b", "impression_a"), urls(ad.impressions))
        assertEquals(listOf("click", "click_b", "click_a"), urls(ad.clickTrackers))
        assertEquals(listOf("start", "progress5s", "start_b", "start_a"), urls(ad.timeOffsetEvents))
    }

    @Test
    fun errorPaths() {
        // w1 through w11 are wrappers, each pointing to the next file, and w12 is a copy of the
        // inline ad. From w1 that is 11 redirects before the inline ad; from w2 it is 10. So
        // unit-deep exceeds the limit of 10 and unit-ten still loads.
        val folder = kotlin.io.path.createTempDirectory().toFile()
        for (i in 1..11) {
            File(folder, "w$i.xml").writeText("<VAST><Ad><Wrapper><VASTAdTagURI>{{server}}/vast/w${i + 1}.xml</VASTAdTagURI></Wrapper></Ad></VAST>")
        }
        // Copies in the shared VAST files, which include the inline.xml and empty.xml used below.
        // The generated w-files are already in the folder.
        File("src/test/resources/vast").copyRecursively(folder)
        File(folder, "inline.xml").copyTo(File(folder, "w12.xml"))
        val deep = adserver.AdServer(folder).addApiKey(SdkTestSupport.API_KEY, SdkTestSupport.CONFIG).start()
        // The SDK is re-initialized after the property changes, so its configuration comes from
        // the new server.
        System.setProperty("bmas.server", deep.url)
        SdkTestSupport.initialize()
        deep.addAdUnit("unit-deep", "w1.xml").addAdUnit("unit-ten", "w2.xml").addAdUnit("unit-empty", "empty.xml")
        val deepEvents = loadInterstitial("unit-deep", null).events
        // The listener's event list is live. Waiting and draining the looper before calling
        // single() ensures that no second callback arrived after the first.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertTrue(deepEvents.single().contains("Wrapper limit reached of 10 redirects"))
        assertEquals(listOf("loaded unit-ten"), loadInterstitial("unit-ten", null).events)
        // Hits are cleared so that the error-tracker check below sees only hits caused by the
        // empty VAST load.
        deep.hits.clear()
        assertTrue(loadInterstitial("unit-empty", null).events.single().contains("VAST XML doesn't contain any <Ad> tags"))
        waitFor { "/track/error?code=101" in deep.hits }
        deep.stop()

        // Only the property changes here; the next load reaches the shared server, which has no
        // unit-none and answers 204.
        SdkTestSupport.pointSdkAtServer()
        assertEquals(
            listOf("loadFailed unit-none: No ads available. Response code: 204; Message: No Content"),
            loadInterstitial("unit-none", null).events
        )
        val listener = RecordingListener()
        // show() is called without a prior load, which must fail through onAdShowFailed.
        RewardedAd("unit-inline", activity).apply { setAdListener(listener); show() }
        waitFor { listener.events.isNotEmpty() }
        assertEquals(listOf("showFailed unit-inline: Ad must be loaded first"), listener.events)

        // This initialization fails; SdkTestSupport.initialize waits for the SDK's reset, so the
        // next load finds the SDK uninitialized.
        SdkTestSupport.initialize("00000000-0000-0000-0000-000000000001")
        assertTrue(loadInterstitial("unit-inline", null).events.single().contains("SDK is not initialized"))
    }
}
