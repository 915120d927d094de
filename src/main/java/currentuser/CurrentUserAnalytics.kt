/*
 * Gson model of the analytics object, with user and session ids declared with empty-string
 * defaults.
 */
package currentuser

import com.google.gson.annotations.SerializedName

data class CurrentUserAnalytics(
    @SerializedName("userId") val userId: String? = "",
    @SerializedName("sessionId") val sessionId: String? = ""
)
