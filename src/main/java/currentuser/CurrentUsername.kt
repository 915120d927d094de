/*
 * Gson model that pairs currentUsername with the usernamesUsed list.
 */
package currentuser

import com.google.gson.annotations.SerializedName

data class CurrentUsername(
    @SerializedName("currentUsername") val currentUsername: String,
    @SerializedName("usernamesUsed") val usernamesUsed: List<String>
)
