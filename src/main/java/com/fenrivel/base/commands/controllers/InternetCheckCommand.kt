/*
 * Gates startup on network access. execute asks NetworkUtils whether the internet is reachable and
 * logs and records an analytics event either way. When the network is reachable it calls
 * onAvailable. Otherwise it shows a dialog whose only action, retry, calls execute again, so the
 * check repeats until the network is back and onAvailable runs.
 */
package com.fenrivel.base.commands.controllers

import com.fenrivel.base.R
import analytics.Analytics
import command.Command
import android.app.Activity
import com.fenrivel.utils.helpers.DialogHelper
import logging.Logger2
import network.NetworkUtils

internal class InternetCheckCommand(private var activity: Activity,
                           private var onAvailable: () -> (Unit)): Command {

    private fun showNoInternetDialog() {
        val message = activity.resources.getString(R.string.noInternetMessage)
        val details = activity.resources.getString(R.string.noInternetDetails)
        val retry = activity.resources.getString(R.string.retry)

        val onRetry: Runnable = Runnable {
            retry()
        }

        // No cancel label or action is passed, so retry is the only action given to the dialog.
        DialogHelper.showDialog(message, details, retry, onRetry, null, null, activity, activity.isFinishing)
    }

    private fun retry() {
        // Each retry repeats the whole check, including its log line and analytics event.
        this.execute()
    }

    override fun execute() {
        if (NetworkUtils.isInternetAvailable(activity)) {
            Logger2.info(activity, "Internet is available")
            Analytics.logEvent("internet_available", null)
            onAvailable()
        } else {
            Logger2.info(activity, "Internet is not available")
            Analytics.logEvent("internet_unavailable", null)
            activity.runOnUiThread { showNoInternetDialog() }
        }
    }
}
