// Stand-in for Firebase Remote Config's settings and their builder.
package remoteconfig

class FirebaseConfigSettings private constructor(val fetchIntervalSeconds: Long) {
    class Builder {
        private var fetchIntervalSeconds = 43200L

        fun setFetchIntervalSeconds(seconds: Long) = apply { fetchIntervalSeconds = seconds }

        fun build() = FirebaseConfigSettings(fetchIntervalSeconds)
    }
}
