/*
 * Pairs each transition outcome with an android.util.Log priority; only FAILURE logs at warning
 * level.
 */
package core

import android.util.Log

/**
 * Outcome of a requested state change, with the log level it is logged at.
 */
enum class TransitionResult(val logLevel: Int) {
    SUCCESS(Log.DEBUG),
    FAILURE(Log.WARN),
    IGNORED(Log.DEBUG),
}
