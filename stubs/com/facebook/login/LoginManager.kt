// Stand-in for the Facebook SDK's login service. A login signs in the user that a test's own call
// (nextUserId, used once) or the system property "facebook.loginUserId" names, granting the asked
// permissions under a new token; with neither the login is cancelled.
package com.facebook.login

import V1.h_2
import V1.i_2
import android.app.Activity
import com.facebook.AccessToken
import java.util.UUID

class LoginResult(private val accessToken: AccessToken) {
    fun a(): AccessToken = accessToken
}

class LoginManager private constructor() {

    private var callback: i_2<LoginResult>? = null

    fun registerCallback(callbackManager: h_2?, callback: i_2<LoginResult>) {
        this.callback = callback
    }

    /** Logs in with publish permissions. */
    fun k(activity: Activity, permissions: Collection<String>) = logIn(permissions)

    /** Logs in with read permissions. */
    fun l(activity: Activity, permissions: Collection<String>) = logIn(permissions)

    /** Logs out. */
    fun m() = AccessToken.setCurrentAccessToken(null)

    private fun logIn(permissions: Collection<String>) {
        val userId = nextUserId ?: System.getProperty("facebook.loginUserId")
        nextUserId = null
        if (userId == null) return callback?.onCancel() ?: Unit
        val token = AccessToken(UUID.randomUUID().toString(), userId, permissions.toSet())
        AccessToken.setCurrentAccessToken(token)
        callback?.onSuccess(LoginResult(token))
    }

    companion object {
        private val instance = LoginManager()

        /** The user the next login signs in, set by a test's own call. */
        var nextUserId: String? = null

        @JvmStatic
        fun getInstance() = instance
    }
}
