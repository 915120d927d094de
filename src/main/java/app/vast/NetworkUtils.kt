/*
 * Reads facts about the device's network: the user agent once through initUserAgent, and the
 * current transport on each getNetworkType call. userAgent stays empty until initUserAgent has
 * run.
 */
package app.vast

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.webkit.WebSettings
import app.logging.SdkLogger
import com.eltetor.mobileadssdk.internal.ErrorMessage

object NetworkUtils {
    /**
     * The web view's user agent, else the system's; empty when neither can be read.
     */
    var userAgent: String = ""
        private set

    fun initUserAgent(context: Context) {
        // Each failed step logs a warning before moving to the next fallback.
        userAgent = try {
            WebSettings.getDefaultUserAgent(context)
        } catch (e: Exception) {
            SdkLogger.warn("BMAS", ErrorMessage.UNABLE_TO_GET_WEB_VIEW_USER_AGENT.messageFormat, e)
            System.getProperty("http.agent") ?: run {
                SdkLogger.warn("BMAS", ErrorMessage.UNABLE_TO_GET_SYSTEM_USER_AGENT.messageFormat)
                ""
            }
        }
    }

    /**
     * "wifi", "ethernet", "cellular", "other" or "none".
     */
    fun getNetworkType(context: Context): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val capabilities = manager?.getNetworkCapabilities(manager.activeNetwork) ?: return "none"
        // The checks run in order, so a network with both Wi-Fi and cellular transports reports
        // "wifi".
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            else -> "other"
        }
    }
}
