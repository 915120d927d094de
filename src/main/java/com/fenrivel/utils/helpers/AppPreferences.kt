/*
 * Stores app settings in the default SharedPreferences through one singleton; each setting is a
 * Pair of its storage key and the default returned when nothing is stored. initialize must run
 * before any other call, since it assigns the preferences instance and builds the five
 * server-address and port pairs whose defaults come from app resources; calling earlier throws
 * UninitializedPropertyAccessException. Setters commit with apply, so a read in the same process
 * sees the new value at once while the disk write finishes later. putString, getStoredString and
 * remove work on caller-chosen keys.
 */
package com.fenrivel.utils.helpers

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.fenrivel.base.R

object AppPreferences {

    /**
     * Assigned only by initialize; every accessor reads or writes through it.
     */
    private lateinit var preferences: SharedPreferences
    /**
     * These five pairs are lateinit because their defaults come from resources, which needs the
     * Context given to initialize.
     */
    private lateinit var targetUrl: Pair<String, String>
    private lateinit var port: Pair<String, Int>
    private lateinit var apiUrl: Pair<String, String>
    private lateinit var envApiUrl: Pair<String, String>
    private lateinit var socketUrl: Pair<String, String>

    /**
     * In each pair, first is the stored key and second the value a getter returns when that key is
     * absent.
     */
    private val appCurrentVersion          = Pair("appCurrentVersion"         , "0"  )
    private val firstTimeLaunch            = Pair("firstTimeLaunch"           , true )
    private val googleUserId               = Pair("googleUserId"              , ""   )
    /**
     * The stored key strings, not the property names, identify saved data; changing a key string
     * would leave values already saved under the old key unread.
     */
    private val advertId                   = Pair("advertID"                  , ""   )
    private val mobileId                   = Pair("mobileID"                  , ""   )
    private val authToken                  = Pair("authToken"                 , ""   )
    private val firebaseToken              = Pair("firebaseToken"             , ""   )
    private val userId                     = Pair("userID"                    , ""   )
    private val userName                   = Pair("userName"                  , ""   )
    private val helpshiftConversations     = Pair("helpshiftConversations"    , 0    )
    /**
     * This default is evaluated once, when the object is first loaded, so with nothing stored
     * getHelpshiftConversationsDate returns that load time rather than the time of the call.
     */
    private val helpshiftConversationsDate = Pair("helpshiftConversationsDate", System.currentTimeMillis())
    private val lastInitiatedPurchase      = Pair("lastInitiatedPurchase"     , ""   )
    private val isFeedbackAlert            = Pair("isFeedbackAlert"           , false)
    /**
     * SharedPreferences requires that a set returned by getStringSet is not modified, so callers
     * should copy it before changing and storing it again.
     */
    private val transactionIds             = Pair("transactionIds"            , setOf<String>())

    fun initialize(context: Context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context)

        // The resource string is only a fallback: getTargetUrl returns LOAD_URL until setTargetUrl
        // stores a value, and nothing writes the resource value to storage.
        targetUrl  = Pair("targetURL", context.resources.getString(R.string.LOAD_URL   ))
        port       = Pair("port"     , context.resources.getInteger(R.integer.PORT       ))
        apiUrl     = Pair("apiURL"   , context.resources.getString (R.string.API_URL))
        envApiUrl  = Pair("envApiURL", context.resources.getString (R.string.ENV_API_URL))
        socketUrl  = Pair("socketURL", context.resources.getString (R.string.SOCKET_URL ))
    }

    // Boolean setters
    fun setFirstTimeLaunch    (value: Boolean) { preferences.edit().putBoolean(firstTimeLaunch.first, value).apply() }

    // Integer setters
    fun setHelpshiftConversations(value: Int ) { preferences.edit().putInt(helpshiftConversations.first, value).apply() }
    /**
     * Until a value is stored under this key, getPort returns the PORT resource integer.
     */
    fun setPort(value: Int                   ) { preferences.edit().putInt(port.first, value).apply() }

    // Long setters
    fun setHelpshiftConversationsDate(value: Long) { preferences.edit().putLong(helpshiftConversationsDate.first, value).apply() }

    // Set<String> setters
    fun setTransactionIds(value: Set<String>?) { preferences.edit().putStringSet(transactionIds.first, value).apply() }

    // String setters
    fun setAppCurrentVersion       (value: String?) { preferences.edit().putString(appCurrentVersion       .first, value).apply() }
    /**
     * Passing null to SharedPreferences.putString removes the key, so setAuthToken(null) makes
     * getAuthToken return its default "" again.
     */
    fun setAuthToken               (value: String?) { preferences.edit().putString(authToken               .first, value).apply() }
    fun setAdvertId                (value: String?) { preferences.edit().putString(advertId                .first, value).apply() }
    fun setApiUrl                  (value: String?) { preferences.edit().putString(apiUrl                  .first, value).apply() }
    fun setEnvApiUrl               (value: String?) { preferences.edit().putString(envApiUrl               .first, value).apply() }
    fun setFirebaseToken           (value: String?) { preferences.edit().putString(firebaseToken           .first, value).apply() }
    fun setGoogleUserId            (value: String?) { preferences.edit().putString(googleUserId            .first, value).apply() }
    fun setLastInitiatedPurchase   (value: String?) { preferences.edit().putString(lastInitiatedPurchase   .first, value).apply() }
    fun setMobileId                (value: String?) { preferences.edit().putString(mobileId                .first, value).apply() }
    fun setSocketUrl               (value: String?) { preferences.edit().putString(socketUrl               .first, value).apply() }
    fun setTargetUrl               (value: String?) { preferences.edit().putString(targetUrl               .first, value).apply() }
    fun setUserId                  (value: String?) { preferences.edit().putString(userId                  .first, value).apply() }
    fun setUserName                (value: String?) { preferences.edit().putString(userName                .first, value).apply() }

    // Boolean getters
    fun isFeedbackAlert(): Boolean      = preferences.getBoolean(isFeedbackAlert.first, isFeedbackAlert.second)
    /**
     * The default is true, so this reports a first launch on a fresh install until
     * setFirstTimeLaunch(false) is called.
     */
    fun isFirstTimeLaunch(): Boolean    = preferences.getBoolean(firstTimeLaunch.first, firstTimeLaunch.second)

    // Integer getters
    fun getHelpshiftConversations(): Int = preferences.getInt(helpshiftConversations.first, helpshiftConversations.second)
    /**
     * getInt throws ClassCastException if a non-integer value was stored under "port", for example
     * through putString.
     */
    fun getPort(): Int                   = preferences.getInt(port.first, port.second)

    // Long getters
    fun getHelpshiftConversationsDate(): Long = preferences.getLong(helpshiftConversationsDate.first, helpshiftConversationsDate.second)

    // Set<String> getters
    fun getTransactionIds(): Set<String>?         = preferences.getStringSet(transactionIds.first, transactionIds.second)

    // String getters
    fun getAppCurrentVersion(): String?                  = preferences.getString(appCurrentVersion       .first, appCurrentVersion       .second)
    /**
     * Declared nullable to match SharedPreferences.getString; an absent key yields the pair's
     * default.
     */
    fun getAdvertId(): String?                           = preferences.getString(advertId                .first, advertId                .second)
    /**
     * Falls back to the API_URL resource string when nothing has been stored.
     */
    fun getApiUrl(): String?                             = preferences.getString(apiUrl                  .first, apiUrl                  .second)
    fun getAuthToken(): String?                          = preferences.getString(authToken               .first, authToken               .second)
    fun getEnvApiUrl(): String?                          = preferences.getString(envApiUrl               .first, envApiUrl               .second)
    fun getFirebaseToken(): String?                      = preferences.getString(firebaseToken           .first, firebaseToken           .second)
    fun getGoogleUserId(): String?                       = preferences.getString(googleUserId            .first, googleUserId            .second)
    fun getLastInitiatedPurchase(): String?              = preferences.getString(lastInitiatedPurchase   .first, lastInitiatedPurchase   .second)
    fun getMobileId(): String?                           = preferences.getString(mobileId                .first, mobileId                .second)
    fun getSocketUrl(): String?                          = preferences.getString(socketUrl               .first, socketUrl               .second)
    fun getTargetUrl(): String?                          = preferences.getString(targetUrl               .first, targetUrl               .second)
    fun getUserId(): String?                             = preferences.getString(userId                  .first, userId                  .second)

    /**
     * Reads a string stored under the given key, or an empty string when there is none
     */
    fun getStoredString(key: String): String = preferences.getString(key, "") ?: ""

    /**
     * Takes any key; using a key equal to one of the named pairs above overwrites that setting,
     * and a non-string value under that key makes its typed getter throw.
     */
    fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    /**
     * After removal, the typed getter for that key returns its default again and getStoredString
     * returns an empty string.
     */
    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }
}
