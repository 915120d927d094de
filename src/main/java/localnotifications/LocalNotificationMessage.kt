/*
 * Gson model of a message that pairs an action string with notification arguments.
 */
package localnotifications

import com.google.gson.annotations.SerializedName

data class LocalNotificationMessage(
    @SerializedName("action") val action: String,
    @SerializedName("args") val args: LocalNotificationData
)
