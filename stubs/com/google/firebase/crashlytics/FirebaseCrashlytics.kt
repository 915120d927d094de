// Stand-in for Firebase Crashlytics: keeps the user id and the recorded
// exceptions in memory and sends nothing.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {

    var userId: String = ""
        private set
    val recordedExceptions = mutableListOf<Throwable>()

    fun setUserId(id: String) {
        userId = id
    }

    fun recordException(throwable: Throwable) {
        synchronized(recordedExceptions) { recordedExceptions.add(throwable) }
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance() = instance
    }
}
