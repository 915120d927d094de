// Stand-in for Google Play services' advertising id client: the device's id is a random UUID made
// on first use and kept in the app's preferences; ad tracking is not limited.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.util.UUID

object AdvertisingIdClient {
    class Info(val id: String?, val isLimitAdTrackingEnabled: Boolean)

    /**
     * Never throws; Play services throw when called on the main thread.
     */
    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): Info {
        val prefs = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE)
        val id = prefs.getString("id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("id", it).apply()
        }
        return Info(id, false)
    }
}
