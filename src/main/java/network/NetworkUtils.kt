/*
 * Reports connectivity from ConnectivityManager's active network and treats no active network as
 * offline.
 */
package network

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    /** True when the device has a connected network. */
    fun isInternetAvailable(context: Context): Boolean {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        return manager.activeNetworkInfo?.isConnected == true
    }
}
