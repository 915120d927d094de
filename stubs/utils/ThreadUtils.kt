// Stand-in for the log service's (Datadog) utilities: where the last web RUM view event is kept.
package utils

import android.content.Context
import java.io.File

/**
 * Resolves the last-view-event file path under the app's files directory without creating it.
 */
object ThreadUtils {
    @JvmStatic
    fun getLastViewEventFile(context: Context) = File(context.filesDir, "dd-web-rum-last-view-event")
}
