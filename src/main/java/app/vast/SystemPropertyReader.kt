package app.vast

import app.logging.SdkLogger
import com.eltetor.mobileadssdk.internal.ErrorMessage

object SystemPropertyReader {
    /**
     * Reads an Android system property via `getprop`.
     *
     * @param propName The name of the property to read
     * @return The property value or empty string if not set or error occurs
     */
    fun readSystemProperty(propName: String): String {
        try {
            SdkLogger.debug("BMAS", "Reading debug log flag")

            val process = ProcessBuilder()
                .command("/system/bin/getprop", propName)
                .redirectErrorStream(true)
                .start()

            val value = process.inputStream.bufferedReader().use { reader ->
                reader.readLine() ?: ""
            }
            process.destroy()
            return value
        } catch (e: Exception) {
            SdkLogger.warn("BMAS", ErrorMessage.FAILED_TO_READ_LOG_FLAG.messageFormat, e)
            return ""
        }
    }
}
