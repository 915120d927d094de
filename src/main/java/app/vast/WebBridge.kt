/*
 * Joins the arguments into one guarded script call and posts its evaluation to the main looper,
 * where a WebView must be used.
 */
package app.vast

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import org.json.JSONObject

/**
 * Calls a method of the measurement script's bridge in [webView]; nothing without a web view.
 */
object WebBridge {
    @JvmStatic
    fun call(webView: WebView?, method: String, vararg args: Any?) {
        webView ?: return
        // JSONObject arguments go in raw and any other value as a quoted string, so ("a", 2)
        // becomes "a","2".
        val params = args.joinToString(",") { if (it is JSONObject) it.toString() else JSONObject.quote(it.toString()) }
        val script = "javascript: if(window.omidBridge!==undefined){omidBridge.$method($params)}"
        Handler(Looper.getMainLooper()).post { webView.evaluateJavascript(script, null) }
    }
}
