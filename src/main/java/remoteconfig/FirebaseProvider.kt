/*
 * Process-wide holder of one remote config instance; reading config before it is assigned throws
 * UninitializedPropertyAccessException.
 */
package remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** Holds the app's remote config once RemoteConfigCommand has set it. */
class FirebaseProvider private constructor() {

    lateinit var config: FirebaseRemoteConfig

    companion object {
        private val instance = FirebaseProvider()

        fun getInstance(): FirebaseProvider = instance
    }
}
