// Stand-in for Firebase Remote Config. The "server" values are the system properties named
// "remoteconfig.<key>": fetch reads them, activate makes them the active values, and a key with
// no active value falls back to the defaults set with setDefaultsAsync.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task

class FirebaseRemoteConfig private constructor() {

    private val defaults = HashMap<String, Any>()
    private var fetched = emptyMap<String, String>()
    private var active = emptyMap<String, String>()

    /** Sets the config settings; this stand-in fetches on every call, so they change nothing. */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings) {}

    /** Sets the default values. */
    fun setDefaultsAsync(defaults: Map<String, Any>) {
        this.defaults.putAll(defaults)
    }

    /**
     * The interval is ignored: every call reads the properties anew, where the library serves
     * cached values within it.
     */
    fun fetch(minimumFetchIntervalInSeconds: Long): Task<Void?> {
        val properties = System.getProperties()
        fetched = properties.stringPropertyNames().filter { it.startsWith(PREFIX) }
            .associate { it.removePrefix(PREFIX) to properties.getProperty(it) }
        return Task(true, null)
    }

    /** Activates the fetched values; the result tells whether they changed. */
    fun activate(): Task<Boolean> {
        val changed = fetched != active
        active = fetched
        return Task(true, changed)
    }

    fun getString(key: String): String = active[key] ?: defaults[key]?.toString() ?: ""

    companion object {
        private const val PREFIX = "remoteconfig."
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
