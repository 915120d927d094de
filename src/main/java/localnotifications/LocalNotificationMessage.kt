package localnotifications

import serialization.JsonField

/**
 * Pairs an action name with the notification arguments it applies to.
 */
data class LocalNotificationMessage(
    @JsonField("action") val action: String,
    @JsonField("args") val args: LocalNotificationData
)
