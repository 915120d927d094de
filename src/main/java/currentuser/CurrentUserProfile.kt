/*
 * Gson model of the profile object, with an id, a nested username record, a VIP flag and a level.
 */
package currentuser

import com.google.gson.annotations.SerializedName

data class CurrentUserProfile(
    @SerializedName("id") val id: String,
    @SerializedName("username") val username: CurrentUsername,
    @SerializedName("isVip") val isVip: Boolean,
    @SerializedName("level") val level: Int
)
