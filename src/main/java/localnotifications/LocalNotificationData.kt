/*
 * Gson model of a local notification request: an id, a delay in milliseconds, the text, and an
 * optional title, forwardTo target and extra JSON data.
 */
package localnotifications

import org.json.JSONObject
import com.google.gson.annotations.SerializedName

data class LocalNotificationData(
    @SerializedName("id") val id: String,
    @SerializedName("showAfterMilliseconds") val showAfterMilliseconds: Long,
    @SerializedName("text") val text: String,
    @SerializedName("title") val title: String?,
    @SerializedName("forwardTo") val forwardTo: String?,
    @SerializedName("data") val data: JSONObject?
)
