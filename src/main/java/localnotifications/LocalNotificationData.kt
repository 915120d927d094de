package localnotifications

import org.json.JSONObject
import serialization.JsonField

/**
 * id and text are required; title, forwardTo and data may be null.
 */
data class LocalNotificationData(
    @JsonField("id") val id: String,
    @JsonField("showAfterMilliseconds") val showAfterMilliseconds: Long,
    @JsonField("text") val text: String,
    @JsonField("title") val title: String?,
    @JsonField("forwardTo") val forwardTo: String?,
    @JsonField("data") val data: JSONObject?
)
