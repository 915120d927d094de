/*
 * Gson model for the user payload that CurrentUserManager parses: nested profile, analytics and
 * settings objects beside the verified flag and affiliate id.
 */
package currentuser

import com.google.gson.annotations.SerializedName

data class CurrentUserData(
    @SerializedName("profile") val userProfile: CurrentUserProfile,
    @SerializedName("verified") val verified: Boolean?,
    @SerializedName("affiliateId") val affiliateId: String?,
    @SerializedName("analytics") val analytics: CurrentUserAnalytics,
    @SerializedName("settings") val settings: CurrentUserSettings
)
