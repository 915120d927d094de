/*
 * Gives callers one shared PlayGames object: getInstance reads a lazy value that, on first use,
 * fetches the instance that the private holder object created when it was first loaded.
 */
package com.fenrivel.base.social

import android.app.Activity
import android.content.Context

class PlayGames {
    // ==================== Constants ====================
    private val tag: String = "PlayGames"

    // ==================== Attributes and Fields ====================
    companion object {
        fun getInstance(): PlayGames {
            return instanceLazy.value
        }

        /**
         * Both the lazy delegate and the holder object initialize only once, so every call to
         * getInstance returns the same object.
         */
        private val instanceLazy: Lazy<PlayGames> = lazy { SingletonHolder.getInstance() }
    }

    private object SingletonHolder {
        private val instance = PlayGames()
        fun getInstance(): PlayGames = instance
    }

    // ==================== Initialization / Release ====================
    fun init() {
    }

    fun initialize(context: Context?, activity: Activity) {
    }

    fun release() {
    }

    fun signIn(activity: Activity) {
    }

    fun signOut(activity: Activity) {
    }

}
