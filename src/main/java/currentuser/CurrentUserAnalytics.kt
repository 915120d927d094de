package currentuser

import serialization.JsonField

/**
 * Defaults to "" only when an argument is omitted; an explicit null stays null.
 */
data class CurrentUserAnalytics(
    @JsonField("userId") val userId: String? = "",
    @JsonField("sessionId") val sessionId: String? = ""
)
