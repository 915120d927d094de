/*
 * Exercises the Facebook bridge of UIActivity by sending messages the way the game page does and
 * reading the JavaScript evaluated back in the game WebView. call gives each message its own
 * callback id and runs the main looper. It then parses the first array element of the last
 * evaluated script, or returns null when that script does not mention the id.
 * LoginManager.nextUserId and GraphRequest.graphData set what the next login and graph request
 * return. Each test starts by logging out.
 */
package social

import android.content.Intent
import android.webkit.WebView
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.fenrivel.base.R
import com.fenrivel.base.activities.UIActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class FacebookConnectTest {

    private val activity = Robolectric.buildActivity(UIActivity::class.java).setup().get()
    /**
     * Each id is distinct (fb0, fb1, …), so a reply left over from an earlier call is never taken
     * for this one.
     */
    private var calls = 0

    /** Sends one Facebook message through the game bridge; its reply's JSON, null when none came. */
    private fun call(action: String, data: String = "{}"): JSONObject? {
        val id = "fb${calls++}"
        // The arguments form a JSON array holding one object with the action and its data.
        activity.exec("FacebookConnect", action, id, """[{"action":"$action","data":$data}]""")
        ShadowLooper.idleMainLooper()
        // Only the last evaluated script is read. If a call produces no script, the previous one
        // remains, and the id check below rejects it.
        val js = shadowOf(activity.findViewById<WebView>(R.id.gameWebView)).lastEvaluatedJavascript ?: return null
        if (!js.contains("\"$id\"")) return null
        // Everything between the first "[" and the last "]" must be one JSON object; a script such
        // as x("fb3",[{"a":1}]) yields {"a":1}.
        return JSONObject(js.substring(js.indexOf('[') + 1, js.lastIndexOf(']')))
    }

    @Before
    fun logOut() {
        // The logout reply is ignored; the call only clears any login left by an earlier test.
        call("logout")
    }

    @Test
    fun loginGraphRequestAndShareThroughTheBridge() {
        assertEquals("unknown", call("getLoginStatus")!!.getString("status"))
        LoginManager.nextUserId = "u1"
        val login = call("login", """{"permissions":["email","publish_actions"]}""")!!.getJSONObject("authResponse")
        // Only publish_actions is reported as granted, even though email was requested too.
        assertEquals("publish_actions", login.getString("grantedScopes"))
        val status = call("getLoginStatus")!!
        assertEquals("connected", status.getString("status"))
        assertEquals(login.getString("accessToken"), status.getJSONObject("authResponse").getString("accessToken"))
        assertEquals("u1", status.getJSONObject("authResponse").getString("userID"))
        assertEquals("publish_actions", status.getJSONObject("authResponse").getString("grantedScopes"))

        // Sets the data returned for this graph path, which the api reply below passes through.
        GraphRequest.graphData["me/friends"] = JSONObject("""{"data":[{"id":"f1"}]}""")
        val graph = call("api", """{"method":"get","path":"me/friends","params":{"limit":"5"}}""")!!
        assertEquals("f1", graph.getJSONArray("data").getJSONObject(0).getString("id"))

        val request = call("ui", """{"params":{"method":"apprequests","message":"Play","to":"id1,id2"}}""")!!
        assertEquals(true, request.getString("request").isNotEmpty())
        // The comma-separated "to" string comes back as a JSON array of ids.
        assertEquals("""["id1","id2"]""", request.getJSONArray("to").toString())

        assertNull(call("ui", """{"params":{"method":"share","href":""}}"""))
        val shared = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, shared.action)
        assertEquals(activity.getString(R.string.default_share_url), shared.data!!.getQueryParameter("u"))
    }

    @Test
    fun cancelledLoginFailedRequestsAndUnknownMethods() {
        val cancelled = call("login", """{"permissions":["email"]}""")!!
        // A cancelled login replies with code 1 and leaves the status unknown.
        assertEquals(1, cancelled.getInt("code"))
        assertEquals("unknown", call("getLoginStatus")!!.getString("status"))
        // A graph path with no data replies with code 4.
        assertEquals(4, call("api", """{"method":"get","path":"nowhere","params":{}}""")!!.getInt("code"))
        // An upper-case method produces no reply at all.
        assertNull(call("api", """{"method":"GET","path":"me","params":{}}"""))
        // apprequests without a "to" field replies with code 2.
        assertEquals(2, call("ui", """{"params":{"method":"apprequests","message":"Play"}}""")!!.getInt("code"))
        // An unknown action produces no reply.
        assertNull(call("unknownAction"))
    }
}
