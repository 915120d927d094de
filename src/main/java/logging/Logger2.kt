/*
 * Central logger: every public entry point leads to one synchronized write, which sends the text
 * to logcat and can append one cleaned-up line to a file in the context's files directory. Several
 * names are aliases of the same info call, and the Context extensions pass the context as owner so
 * that their entries reach the file.
 */
package logging

import android.content.Context
import android.util.Log
import java.io.File

/**
 * The app's logger. Each entry goes to logcat under the owner's name (the owner itself when it is
 * a String). With toFile, an owner that is a Context also appends it to log.txt in the files dir
 * as one line "[level][tag][message]", the form the debug log screen reads back with readLogs.
 */
object Logger2 {

    private const val LOG_FILE = "log.txt"

    fun log(owner: Any, message: String, toFile: Boolean = true) = write(Log.INFO, owner, message, toFile)

    fun logMessage(owner: Any, message: String, toFile: Boolean = true) = log(owner, message, toFile)

    fun logFor(owner: Any, message: String) = log(owner, message)

    fun info(owner: Any, message: String, toFile: Boolean = true) = write(Log.INFO, owner, message, toFile)

    fun debug(owner: Any, message: String, toFile: Boolean = true) = write(Log.DEBUG, owner, message, toFile)

    /**
     * The stack trace is logged as text, so in the file write flattens it onto one line.
     */
    fun error(owner: Any, throwable: Throwable, toFile: Boolean = true) =
        write(Log.ERROR, owner, Log.getStackTraceString(throwable), toFile)

    fun logException(owner: Any, throwable: Throwable, toFile: Boolean = true) = error(owner, throwable, toFile)

    fun error(owner: Any, message: String, toFile: Boolean = true) = write(Log.ERROR, owner, message, toFile)

    /** The lines of the log file at path (an ArrayList, as the debug log screen's filter casts it), none when there is no file yet. */
    fun readLogs(owner: Any, path: String): List<String> =
        File(path).takeIf { it.exists() }?.readLines() ?: arrayListOf()

    /**
     * Synchronized so that concurrent callers cannot interleave their appends to the file.
     */
    @Synchronized
    private fun write(priority: Int, owner: Any, message: String, toFile: Boolean) {
        // A String owner is its own tag; any other owner is tagged with its class's simple name.
        val tag = owner as? String ?: owner.javaClass.simpleName
        Log.println(priority, tag, message)
        if (toFile && owner is Context) {
            // Log priorities run from VERBOSE (2) to ASSERT (7), so indexing the string gives the
            // level letter, for example Log.INFO (4) gives 'I'.
            val level = "VVVDIWEA"[priority]
            // Trimming and turning every line break into a space keep each entry on one file line,
            // so readLogs returns one entry per line.
            val line = message.trim().replace(Regex("\r\n|[\r\n]"), " ")
            File(owner.filesDir, LOG_FILE).appendText("[$level][$tag][$line]\n")
        }
    }
}

fun Context.info(message: String) = Logger2.info(this, message)

fun Context.logDebug(message: String) = Logger2.debug(this, message)

fun Context.logException(throwable: Throwable, toFile: Boolean) = Logger2.logException(this, throwable, toFile)

fun Context.logMessage(message: String) = Logger2.logMessage(this, message)

fun Context.show(message: String) = Logger2.log(this, message)
