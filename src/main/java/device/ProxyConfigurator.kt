/*
 * Copies the JVM's http proxy system properties to their https counterparts, using port 80 when
 * none is set, and logs the result.
 */
package device

import android.content.Context
import logging.Logger2

/** Sends https traffic through the proxy that http.proxyHost and http.proxyPort name. */
class ProxyConfigurator {
    fun configure(context: Context) {
        val host = System.getProperty("http.proxyHost")
        val port = System.getProperty("http.proxyPort") ?: "80"
        System.setProperty("https.proxyHost", host)
        System.setProperty("https.proxyPort", port)
        // The context is the owner, so the line also reaches the log file.
        Logger2.log(context, "Proxy $host:$port")
    }
}
