/*
 * Writes each event's name and params to Logger2; a null Bundle adds nothing after the name.
 */
package analytics

import android.os.Bundle
import logging.Logger2

/** The app's analytics events. No analytics service is linked in, so each event goes to the log. */
object Analytics {
    fun logEvent(name: String, params: Bundle?) {
        Logger2.log(this, "Event $name ${params ?: ""}", false)
    }
}
