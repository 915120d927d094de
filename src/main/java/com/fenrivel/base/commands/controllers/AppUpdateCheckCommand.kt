/*
 * Decides at startup whether to stop on an update prompt. When the checkUpdate resource flag is
 * on, it reads the app_version string from remote config and passes it, with a fixed version
 * string, to VersionComparator.shouldForceUpdate. If that returns true, a dialog is shown on the
 * UI thread; otherwise onSuccess is called right away. onSuccess is never called on the dialog
 * path, so the caller's flow goes on only if onUpdate moves it.
 */
package com.fenrivel.base.commands.controllers

import com.fenrivel.base.R
import command.Command
import android.app.Activity
import com.fenrivel.utils.helpers.DialogHelper
import com.fenrivel.utils.helpers.VersionComparator
import logging.Logger2
import remoteconfig.FirebaseProvider

internal class AppUpdateCheckCommand(private val activity: Activity,
                                     private var onUpdate: () -> (Unit),
                                     private var onSuccess: () -> (Unit)): Command {

    private fun showUpdateDialog() {
        val message = activity.resources.getString(R.string.updateMessage)
        val update = activity.resources.getString(R.string.update)
        val cancel = activity.resources.getString(R.string.cancel)

        // Only the confirm button gets an action, which runs onUpdate; no action is passed for the
        // cancel button.
        val onConfirmRunnable: Runnable? = Runnable {
            invokeCallback(onUpdate)
        }

        DialogHelper.showDialog(null, message, update, onConfirmRunnable, cancel, null, activity, activity.isFinishing)
    }

    private fun invokeCallback(callback: () -> Unit) {
        callback()
    }

    override fun execute() {
        val shouldCheckUpdate = activity.resources.getBoolean(R.bool.checkUpdate)
        if (shouldCheckUpdate) {
            val remoteVersion = FirebaseProvider.getInstance().config.getString("app_version")
            Logger2.debug(activity, "Remote version is ${remoteVersion}", true)

            val shouldForceUpdate = VersionComparator.shouldForceUpdate(remoteVersion, "4.33.0.227")
            if (shouldForceUpdate) {
                Logger2.debug(activity, "Remote version is larger. Update now!", true)

                // The dialog is built inside runOnUiThread so it is created on the main thread
                // whichever thread execute runs on.
                activity.runOnUiThread{ showUpdateDialog() }
            } else {
                // onSuccess runs directly on the thread that called execute.
                onSuccess()
            }
        } else {
            Logger2.debug(activity, "Remote version is lower or equal with current app version.", true)
            onSuccess()
        }
    }
}
