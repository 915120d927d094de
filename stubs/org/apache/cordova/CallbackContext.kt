// Stand-in for Apache Cordova's CallbackContext, the reply channel of one bridge message: each
// result goes back to the game page it came from, on the main thread, as Cordova's
// cordova.callbackFromNative(callbackId, isSuccess, status, [message], keepCallback).
package org.apache.cordova

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import org.json.JSONArray
import org.json.JSONObject

/**
 * Posts replies as script on the main thread; unlike Cordova's, it never marks itself finished, so
 * later replies still go out.
 */
class CallbackContext(val callbackId: String, private val webView: WebView) {

    fun success() = send(true, null)

    fun success(message: JSONObject) = send(true, message.toString())

    fun success(message: JSONArray) = send(true, message.toString())

    fun error(message: JSONObject) = send(false, message.toString())

    fun error(message: String) = send(false, JSONObject.quote(message))

    private fun send(isSuccess: Boolean, message: String?) {
        // Status 1 is Cordova's OK, 9 its ERROR.
        val js = "cordova.callbackFromNative(${JSONObject.quote(callbackId)}, $isSuccess, " +
            "${if (isSuccess) 1 else 9}, [${message ?: ""}], false)"
        Handler(Looper.getMainLooper()).post { webView.evaluateJavascript(js, null) }
    }
}
