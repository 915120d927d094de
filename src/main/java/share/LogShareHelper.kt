/*
 * Writes a log entry when the debug log is shared, and registers the helper as a single instance
 * in a Koin module.
 */
package share

import android.app.Activity
import logging.Logger2
import org.koin.dsl.module

/** Follows a share of the debug log: the app's log notes that it was shared, and from where. */
class LogShareHelper {
    fun share(activity: Activity) {
        Logger2.log(activity, "Debug log shared")
    }
}

val ShareModule = module {
    single { LogShareHelper() }
}
