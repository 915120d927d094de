/*
 * Forwards errors to SdkLogger. logError tags them with the caller's tag and with the error's
 * class and message; error always uses the OMID tag.
 */
package app.vast

import app.logging.SdkLogger

/**
 * Logs caught errors of the measurement and helpers; they never interrupt the ad.
 */
object AdLog {
    @JvmStatic
    fun logError(error: Throwable, tag: String, cause: Throwable?) {
        SdkLogger.error(tag, "${error::class.java.simpleName}: ${error.message}", cause)
    }

    @JvmStatic
    fun error(message: String, cause: Throwable?) {
        SdkLogger.error("BMAS:OMID", message, cause)
    }
}
