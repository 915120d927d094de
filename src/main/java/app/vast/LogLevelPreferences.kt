/*
 * Stores the log level's int value in a private preferences file. instance is a volatile slot that
 * this class never fills itself, and apply writes to disk asynchronously.
 */
package app.vast

import android.content.Context
import android.content.SharedPreferences
import com.eltetor.mobileadssdk.internal.LogLevel

/**
 * Keeps the remote log level across starts.
 */
class LogLevelPreferences(context: Context) {
    val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("BMAS_LOG_LEVEL", Context.MODE_PRIVATE)

    fun saveLogLevel(logLevel: LogLevel) {
        sharedPreferences.edit().putInt("DATA_DOG_LEVEL_PREF", logLevel.value).apply()
    }

    companion object {
        @Volatile
        var instance: LogLevelPreferences? = null
    }
}
