/*
 * Robolectric tests of how launch parameters are read from a VIEW intent's link, its string
 * extras, a JSON string under the extra key, and a deferred app link given as a system property.
 * Each launch runs offline, so the chain stops after reading them, and the tests then compare the
 * LaunchParameters values, showing which source wins when several carry the same key.
 */
package com.fenrivel.base

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import com.fenrivel.utils.environment.LaunchParameters
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.launchApp
import start.resetAppState

@RunWith(RobolectricTestRunner::class)
class LaunchParametersTest {

    @Before
    fun setUp() {
        resetAppState()
        // Offline, the chain stops at the internet check, after the launch parameters are read.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(null)
    }

    private fun launch(uri: String?, vararg extras: Pair<String, String>) {
        // A null uri gives an intent with no data, so only the extras count.
        val intent = Intent(Intent.ACTION_VIEW, uri?.let(Uri::parse))
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        launchApp(intent)
    }

    @Test
    fun deepLinkExtrasAndDeferredLinkSetTheLaunchParameters() {
        System.setProperty("facebook.deferredAppLink", "fenrivel://open?route=/bonus&affiliateId=fb7")
        launch(
            "fenrivel://open?forwardTo=shop&affiliateId=a1&referralId=r9&data=x&route=/home",
            "forwardto" to "inbox", "affiliateid" to "a2", "_ddCampaign" to "spring", "extra" to """{"forwardTo":"bank"}"""
        )
        with(LaunchParameters) {
            // Traced: the action bank comes from the extra JSON over inbox and shop; source fb7
            // and path /bonus come from the deferred link over the extras and the link; target r9,
            // campaign spring and data x each have a single source.
            assertEquals(listOf("bank", "fb7", "r9", "/bonus", "spring", "x"), listOf(action, source, target, path, campaign, data))
        }
    }

    @Test
    fun camelCaseKeysWinOverLowercaseAndExtrasOverTheLink() {
        // Within one link, forwardTo beats forwardto and affiliateId beats affiliateid.
        launch("fenrivel://open?forwardTo=shop&forwardto=map&affiliateId=a1&affiliateid=a0&data=x&route=/home")
        assertEquals(listOf("shop", "a1", "x", "/home"), with(LaunchParameters) { listOf(action, source, data, path) })

        // This second launch replaces the first one's values; extras beat the link, so data is y
        // and the route is /r.
        launch("fenrivel://open?forwardTo=shop&data=x", "forwardTo" to "inbox", "forwardto" to "map", "data" to "y", "route" to "/r")
        assertEquals(listOf("inbox", "y", "/r"), with(LaunchParameters) { listOf(action, data, path) })
    }

    @Test
    fun promoCodeBecomesARedeemAction() {
        // A promo code replaces the forward target and the data: the action becomes
        // redeemPromoCode and the data becomes a JSON object holding the code.
        launch("fenrivel://open?forwardTo=shop&data=x&promoCode=ABC")
        assertEquals("redeemPromoCode", LaunchParameters.action)
        assertEquals("""{"promoCode":"ABC"}""", LaunchParameters.data)
        // Only the attribution manager's deep link data carries the promo code itself.
        assertEquals("ABC", LaunchParameters.promoCode)
    }

    @Test
    fun emptyOrMalformedExtraJsonIsSkipped() {
        // Each value relaunches the app; both an empty string and unparsable JSON leave the action
        // taken from the forwardTo extra.
        listOf("", "{forwardTo:").forEach {
            launch(null, "forwardTo" to "inbox", "extra" to it)
            assertEquals("inbox", LaunchParameters.action)
        }
    }
}
