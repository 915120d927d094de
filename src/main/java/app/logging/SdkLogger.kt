/*
 * Sends each SDK message to two sinks that filter separately: Android logcat, limited by the
 * numeric minLevel, and a Datadog Logger, limited by the LogLevel setting. initialize loads the
 * persisted LogLevel through the shared LogLevelPreferences singleton and builds the remote logger
 * with device and app attributes. Until a build succeeds, remote sends are skipped. setLogLevel
 * changes the setting in memory and persists it through the same preferences.
 */
package app.logging

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.annotation.Size
import app.vast.LogLevelPreferences
import com.eltetor.mobileadssdk.EltetorMobileAds
import com.eltetor.mobileadssdk.internal.ErrorMessage
import com.eltetor.mobileadssdk.internal.LogLevel
import com.eltetor.mobileadssdk.internal.EltetorMobileAdsInternal
import com.datadog.android.log.Logger
import java.util.UUID

object SdkLogger {

    /**
     * Stays null until initialize builds it, and also if the builder throws; logInternal's safe
     * calls then send nothing.
     */
    private var internalLogger: Logger? = null
    /**
     * Holds an android.util.Log priority and is used only by printLog. The default INFO (4) hides
     * VERBOSE (2) and DEBUG (3) from logcat.
     */
    private var minLevel: Int = Log.INFO
    /**
     * Holds the first five characters of a random UUID, which are always hex digits, for example
     * "3f2a9" from "3f2a9c1e-…". It is fixed for the life of the process and prefixes every remote
     * message.
     */
    private val sessionTag = UUID.randomUUID().toString().substring(0, 5)

    /**
     * Gates only logInternal. It stays OFF, so nothing is sent remotely, until initialize reads
     * the stored value or setLogLevel is called.
     */
    private var logLevel: LogLevel = LogLevel.OFF

    fun initialize(context: Context){

        // Create the shared log level preferences once (double-checked locking)
        val logLevelPrefs = LogLevelPreferences.instance ?: synchronized(LogLevelPreferences) {
            LogLevelPreferences.instance
                ?: LogLevelPreferences(context).also { LogLevelPreferences.instance = it }
        }
        val storedLevel = logLevelPrefs.sharedPreferences.getInt("DATA_DOG_LEVEL_PREF", 0)
        // Matches the stored number against each entry's value. A number that matches no entry
        // falls back to OFF.
        logLevel = LogLevel.entries.firstOrNull { storedLevel == it.value } ?: LogLevel.OFF

        try {
            // Logcat output is disabled on the remote logger, so console lines come only from
            // printLog.
            internalLogger = Logger.Builder()
                .setNetworkInfoEnabled(true)
                .setLogcatLogsEnabled(false)
                .setDatadogLogsEnabled(true)
                .setBundleWithTraceEnabled(true)
                .setLoggerName("BMAS ${EltetorMobileAdsInternal.adapterName} ${EltetorMobileAdsInternal.appName}")
                .setServiceName(EltetorMobileAds.getVersion())
                .build().apply {
                    addAttribute("device-model", "${Build.MANUFACTURER} ${Build.MODEL}")
                    addAttribute("BMAS-version", "2.0.0")
                    addAttribute("os-version", "Android ${getVersionCodeName()} (API: ${Build.VERSION.SDK_INT})")
                    addAttribute("bundle-id", EltetorMobileAdsInternal.appBundle)
                    addAttribute("adapter-name", EltetorMobileAdsInternal.adapterName)
                }
        } catch (e: Exception) {
            // At this point internalLogger is still null on a first initialize, so this warning
            // reaches only logcat, and only when minLevel is WARN or lower.
            SdkLogger.warn(
                "BMAS",
                ErrorMessage.DATADOG_LOGGER_NOT_INITIALIZED.messageFormat,
                e
            )
        }
    }

    private fun getVersionCodeName(): String {
        var version = ""
        // Scans the public fields of Build.VERSION_CODES for the static constant equal to the
        // running SDK_INT. It takes the first match in the order getFields returns.
        val fields = Build.VERSION_CODES::class.java.fields
        for (field in fields) {
            // Only the static constants are version codes (a host may add instance fields).
            if (java.lang.reflect.Modifier.isStatic(field.modifiers) && field.getInt(null) == Build.VERSION.SDK_INT) {
                version = field.name
                break
            }
        }
        // Underscores are dropped, so a constant named S_V2 gives "SV2". If no constant matches,
        // the result is empty and the attribute reads "Android  (API: n)".
        return version.replace("_", "")
    }

    fun getMinLevel(): Int = minLevel

    @JvmStatic
    fun setMinLevel(level: Int) {
        minLevel = level
        // The announcement itself passes through the new filter and goes to logcat only. For
        // example, after setMinLevel(Log.ERROR) (6), INFO (4) fails 6 <= 4 and the line is not
        // shown.
        printLog(Log.INFO, "BMAS", "Setting log level to $level")
    }

    fun setLogLevel(logLevel: LogLevel) {

        // The in-memory level changes before it is persisted, so logInternal applies it even if
        // the save step fails.
        this.logLevel = logLevel

        // Save to persistent storage
        val context = EltetorMobileAdsInternal.applicationContext
        // Uses the same double-checked creation as initialize, so whichever runs first creates the
        // shared instance.
        val logLevelPrefs = LogLevelPreferences.instance ?: synchronized(LogLevelPreferences) {
            LogLevelPreferences.instance
                ?: LogLevelPreferences(context).also { LogLevelPreferences.instance = it }
        }
        logLevelPrefs.saveLogLevel(logLevel)
    }

    @JvmStatic
    fun verbose(
        @Size(max = 23L) tag: String,
        message: String,
        tr: Throwable? = null
    ) {
        // Each level method feeds both sinks, and each applies its own filter. A VERBOSE message
        // can reach the remote logger under FULL while logcat hides it under the default minLevel.
        printLog(Log.VERBOSE, tag, message, tr)
        logInternal(Log.VERBOSE, tag, message, tr)
    }

    @JvmStatic
    fun debug(
        @Size(max = 23L) tag: String,
        message: String,
        tr: Throwable? = null
    ) {
        printLog(Log.DEBUG, tag, message, tr)
        logInternal(Log.DEBUG, tag, message, tr)
    }

    @JvmStatic
    fun info(
        @Size(max = 23L) tag: String,
        message: String,
        tr: Throwable? = null
    ) {
        printLog(Log.INFO, tag, message, tr)
        logInternal(Log.INFO, tag, message, tr)
    }

    @JvmStatic
    fun warn(
        @Size(max = 23L) tag: String,
        message: String,
        tr: Throwable? = null
    ) {
        printLog(Log.WARN, tag, message, tr)
        logInternal(Log.WARN, tag, message, tr)
    }

    @JvmStatic
    fun error(
        @Size(max = 23L) tag: String,
        message: String,
        tr: Throwable? = null
    ) {
        printLog(Log.ERROR, tag, message, tr)
        logInternal(Log.ERROR, tag, message, tr)
    }

    /**
     * Sends the message as "[sessionTag] tag: message". Under ERROR only Log.ERROR is sent; under
     * INFO, ERROR, WARN and INFO are sent while DEBUG and VERBOSE are dropped; FULL sends every
     * level. Any other setting, including OFF, sends nothing.
     */
    fun logInternal(level: Int, tag: String, message: String, throwable: Throwable? = null) {

        // Check if logging should be done based on the current log level and the passed level
        when {
            logLevel == LogLevel.ERROR && level == Log.ERROR -> {
                internalLogger?.log(
                    level,
                    "[$sessionTag] $tag: $message",
                    throwable,
                )
            }
            logLevel == LogLevel.INFO && (level == Log.ERROR || level == Log.INFO || level == Log.WARN)-> {
                internalLogger?.log(
                    level,
                    "[$sessionTag] $tag: $message",
                    throwable,
                )
            }
            logLevel == LogLevel.FULL -> {
                internalLogger?.log(
                    level,
                    "[$sessionTag] $tag: $message",
                    throwable,
                )
            }
            else -> {
                // Do nothing in other cases
            }
        }
    }

    fun printLog(
        level: Int,
        @Size(max = 23L) tag: String,
        message: String,
        throwable: Throwable? = null
    ) {
        // Sends the message when its priority is at least minLevel. With minLevel INFO (4), WARN
        // (5) prints and DEBUG (3) does not.
        if (minLevel <= level) {
            // Log.println takes no Throwable, so the stack trace is appended to the message after
            // a space and written as one entry.
            if (throwable != null) {
                android.util.Log.println(
                    level,
                    tag,
                    "$message ${android.util.Log.getStackTraceString(throwable)}"
                )
            } else {
                android.util.Log.println(level, tag, message)
            }
        }
    }
}
