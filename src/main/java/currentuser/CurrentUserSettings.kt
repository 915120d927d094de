/*
 * Gson model of the settings object, with a single lang field that defaults to empty.
 */
package currentuser

import com.google.gson.annotations.SerializedName

data class CurrentUserSettings(
    @SerializedName("lang") val lang: String? = ""
)
