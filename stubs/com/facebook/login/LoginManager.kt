// Stand-in for the Facebook SDK's login service. A login signs in the user that a test's own call
// (nextUserId, used once) or the system property "facebook.loginUserId" names, granting the asked
// permissions under a new token; with neither the login is cancelled.
package com.facebook.login

import android.app.Activity
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import java.util.UUID

class LoginResult(val accessToken: AccessToken)

class LoginManager private constructor() {

    private var callback: FacebookCallback<LoginResult>? = null

    /**
     * The callback manager is ignored and logIn calls the callback at once; the SDK routes the
     * result through the manager's onActivityResult.
     */
    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>) {
        this.callback = callback
    }

    fun logInWithPublishPermissions(activity: Activity, permissions: Collection<String>) = logIn(permissions)

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) = logIn(permissions)

    fun logOut() = AccessToken.setCurrentAccessToken(null)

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
