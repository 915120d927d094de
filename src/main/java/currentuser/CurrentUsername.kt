package currentuser

import serialization.JsonField

/**
 * Both fields are required; usernamesUsed has no default.
 */
data class CurrentUsername(
    @JsonField("currentUsername") val currentUsername: String,
    @JsonField("usernamesUsed") val usernamesUsed: List<String>
)
