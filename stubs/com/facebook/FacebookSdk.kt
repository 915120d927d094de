// Stand-in for the Facebook SDK's core: the SDK's state, its callback manager and the result
// callback of its dialogs. The SDK initializes itself when the app starts, so it counts as
// initialized; the stand-in's dialogs answer at once, so no activity result is pending.
package com.facebook

import android.content.Intent

/** The callback manager. */
interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = object : CallbackManager {
            // Always false; the SDK's manager returns true when a callback handles the request.
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = false
        }
    }
}

/** The result callback: success, cancel or error. */
interface FacebookCallback<T> {
    fun onSuccess(result: T)

    fun onCancel()

    fun onError(error: FacebookException)
}

/** The SDK's state. */
object FacebookSdk {
    @JvmStatic
    fun isInitialized(): Boolean = true
}
