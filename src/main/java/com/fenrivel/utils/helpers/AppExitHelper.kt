/*
 * Two ways to leave the app: end the process at once, or open the store listing and finish the
 * activity.
 */
package com.fenrivel.utils.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Process

object AppExitHelper {
    /** Ends the app's process. */
    fun exitApp(context: Context) {
        Process.killProcess(Process.myPid())
    }

    /** Opens the app's store page and closes the activity. */
    fun redirect(activity: Activity) {
        val storePage = Uri.parse("market://details?id=${activity.packageName}")
        activity.startActivity(Intent(Intent.ACTION_VIEW, storePage).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        activity.finish()
    }
}
