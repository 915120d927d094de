package currentuser

import serialization.JsonField

/**
 * Every field is required; none has a default value.
 */
data class CurrentUserProfile(
    @JsonField("id") val id: String,
    @JsonField("username") val username: CurrentUsername,
    @JsonField("isVip") val isVip: Boolean,
    @JsonField("level") val level: Int
)
