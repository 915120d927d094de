package currentuser

import serialization.JsonField

/**
 * lang defaults to "" only when omitted from the constructor call.
 */
data class CurrentUserSettings(
    @JsonField("lang") val lang: String? = ""
)
