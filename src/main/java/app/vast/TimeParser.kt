/*
 * Matches the trimmed text against one pattern, logs a warning and returns null on no match, and
 * otherwise folds hours, minutes, seconds and fraction into milliseconds.
 */
package app.vast

import app.logging.SdkLogger
import com.eltetor.mobileadssdk.internal.ErrorMessage

/**
 * Parses VAST times "HH:MM:SS" or "HH:MM:SS.mmm" into milliseconds; null for anything else.
 */
object TimeParser {
    fun parse(time: String): Int? {
        val match = Regex("(\\d+):(\\d{2}):(\\d{2})(?:\\.(\\d{1,3}))?").matchEntire(time.trim())
        if (match == null) {
            SdkLogger.warn("BMAS", "${ErrorMessage.VAST_TIME_PARSE_ERROR.messageFormat}: $time")
            return null
        }
        val (h, m, s, ms) = match.destructured
        // An absent fraction is empty and pads to "000"; in "01:02:03.5" the "5" pads to "500",
        // giving 3723000 + 500 = 3723500.
        return ((h.toInt() * 60 + m.toInt()) * 60 + s.toInt()) * 1000 + ms.padEnd(3, '0').toInt()
    }
}
