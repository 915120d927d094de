package currentuser

import serialization.JsonField

/**
 * Profile comes from the JSON key "profile", not the property name.
 */
data class CurrentUserData(
    @JsonField("profile") val userProfile: CurrentUserProfile,
    @JsonField("verified") val verified: Boolean?,
    @JsonField("affiliateId") val affiliateId: String?,
    @JsonField("analytics") val analytics: CurrentUserAnalytics,
    @JsonField("settings") val settings: CurrentUserSettings
)
