/*
 * Keeps the signed-in user's parsed data and token in a singleton, and copies the id, name and
 * token into AppPreferences and the Crashlytics user id. updateFromArgs stores the token before
 * parsing, so the new token is the one saved, while calling updateUserData alone saves whatever
 * token is already held.
 */
package currentuser

import com.fenrivel.utils.helpers.AppPreferences
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject

object CurrentUserManager {

    var currentUserData: CurrentUserData? = null
        private set
    var token: String = ""
        private set

    /**
     * Parses the user data and stores the user's id, name and the current token.
     */
    fun updateUserData(userData: JSONObject) {
        val gson = Gson()
        val currentUserData: CurrentUserData? = gson.fromJson(
            userData.toString(),
            CurrentUserData::class.java
        )
        this.currentUserData = currentUserData
        // A missing profile or username yields empty strings, and these are still written to
        // preferences.
        val id = this.currentUserData?.userProfile?.id ?: ""
        val name = this.currentUserData?.userProfile?.username?.currentUsername ?: ""
        AppPreferences.setUserId(id)
        AppPreferences.setUserName(name)
        AppPreferences.setAuthToken(token)
        FirebaseCrashlytics.getInstance().setUserId(id)
    }

    fun updateFromArgs(args: JSONArray) {
        // getJSONObject and getString throw JSONException when the array is empty or a key is
        // absent.
        token = args.getJSONObject(0).getString("token")
        val userData = args.getJSONObject(0).getJSONObject("userData")
        updateUserData(userData)
    }

}
