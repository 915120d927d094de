package app.vast

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Time values of the VAST macros.
 */
object TimeUtils {
    /**
     * ISO 8601 with milliseconds and zone offset, e.g. 2016-01-17T08:15:07.127Z.
     */
    fun currentTimestamp(): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date())

    /**
     * Milliseconds as HH:MM:SS.mmm.
     */
    fun formatPlayhead(ms: Int): String =
        String.format(Locale.US, "%02d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000)
}
