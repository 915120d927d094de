/*
 * Checks that OguryTokenProvider's bidder token is Base64 of a JSON body carrying app, sdk,
 * device, privacy and omsdk values drawn from the context. It also checks that the value assigned
 * to k9.b can turn the omsdk flag off or make no token at all.
 */
package io.presage.common.token

import android.content.Context
import android.os.Build
import android.util.Base64
import com.ogury.ed.internal.k9
import com.ogury.ed.internal.q9
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OguryTokenProviderTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @After
    fun resetProfig() {
        // Each test may assign k9.b, so it is reset to a default-built q9 to keep that value from
        // leaking into the next test.
        k9.b = q9()
    }

    @Test
    fun enabledTokenIsTheBase64BodyOfTheContextsValues() {
        // commit writes synchronously, so the consent token is stored before the token is built.
        context.getSharedPreferences("core_tokens", Context.MODE_PRIVATE).edit()
            .putString("consent_token", "ct").commit()

        val token = OguryTokenProvider.getBidderToken(context)!!
        // The token decodes with NO_WRAP and parses as UTF-8 JSON.
        val body = JSONObject(String(Base64.decode(token, Base64.NO_WRAP), Charsets.UTF_8))

        assertEquals(context.packageName, body.getJSONObject("app").getString("bundle"))
        assertEquals("android", body.getJSONObject("app").getString("platform"))
        assertEquals("4.7.0", body.getJSONObject("sdk").getString("version"))
        assertEquals(Build.MODEL, body.getJSONObject("device").getString("model"))
        val screen = body.getJSONObject("device").getJSONObject("screen")
        assertEquals(context.resources.displayMetrics.widthPixels.toString(), screen.getString("width"))
        assertEquals("ct", body.getJSONObject("privacy").getString("consent_token"))
        assertEquals(true, body.getJSONObject("saio").getJSONObject("omsdk").getBoolean("implemented"))
    }

    @Test
    fun profigDecidesTokenAndOmid() {
        // With f given a false Flag the omsdk implemented field turns false. With d given a false
        // Flag getBidderToken returns null.
        k9.b = q9(f = q9.Flag(false))
        val body = String(Base64.decode(OguryTokenProvider.getBidderToken(context), Base64.NO_WRAP))
        assertFalse(JSONObject(body).getJSONObject("saio").getJSONObject("omsdk").getBoolean("implemented"))

        k9.b = q9(d = q9.Flag(false))
        assertNull(OguryTokenProvider.getBidderToken(context))
    }
}
