/*
 * Builds an environment key from the stored bundle and the API and socket URLs saved in
 * AppPreferences, then asks EnvironmentDownloader to fetch the environment into the bundle path.
 * The downloader reports back through onEnvironmentSetup, which calls onSuccess when there is no
 * error. A download error and an exception while starting the download both go through
 * reportSetupFailure. That method logs an analytics event and shows a dialog on the UI thread
 * whose retry button runs execute again from the start.
 */
package com.fenrivel.base.commands.controllers

import com.fenrivel.base.R
import analytics.Analytics
import command.Command
import android.app.Activity
import com.fenrivel.utils.helpers.AppPreferences
import com.fenrivel.utils.helpers.DialogHelper
import logging.Logger2
import bundle.BundleStorage
import environment.EnvironmentKeyBuilder
import download.EnvironmentDownloader

class EnvironmentSetupCommand(
    private val activity: Activity,
    private val onSuccess: () -> Unit
) : Command {
    override fun execute() {
        Logger2.log(activity, "Setting up environment...", true)

        val bundleStorage = BundleStorage(activity)
        val keyBuilder = EnvironmentKeyBuilder()
        val envDownloader = EnvironmentDownloader()

        val appPreferences = AppPreferences
        val apiUrl = appPreferences.getEnvApiUrl()
        val socketUrl = appPreferences.getSocketUrl()

        // The socket variables are fixed to "production". The !! assertions throw if either URL is
        // unset, and this happens before the try below, so the error reaches the caller instead of
        // the retry dialog.
        val environmentKey = keyBuilder.build(
            bundle = bundleStorage,
            apiUrl = apiUrl!!,
            socketUrl = socketUrl!!,
            socketVariables = "production"
        )

        // An exception thrown here is reported like a failed download, with the retry dialog.
        try {
            envDownloader.download(
                environmentKey = environmentKey,
                bundlePath = bundleStorage.getBundlePath(),
                onEnvironmentSetup = ::onEnvironmentSetup
            )
        } catch (e: Exception) {
            e.printStackTrace()
            reportSetupFailure()
        }
    }

    private fun onEnvironmentSetup(hasError: Boolean) {
        if (!hasError) {
            Logger2.log(activity, "Environment is ready!", true)
            onSuccess()
        } else {
            Logger2.log(activity, "Failed to setup environment!", true)
            reportSetupFailure()
        }
    }

    private fun reportSetupFailure() {
        Analytics.logEvent("update_failed", null)
        try {
            // runOnUiThread posts the dialog to the main thread whatever thread reports the
            // failure; if posting throws, the error is only printed and no dialog appears.
            activity.runOnUiThread {
                showSetupErrorDialog()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun showSetupErrorDialog() {
        DialogHelper.showDialog(
            title = activity.resources.getString(R.string.updateErrorTitle),
            message = activity.resources.getString(R.string.updateErrorMessage),
            buttonTitle = activity.resources.getString(R.string.retry),
            onButtonClicked = { retrySetup() },
            null,
            null,
            activity = activity,
            activityIsFinishing = activity.isFinishing
        )
    }

    /**
     * Retrying re-runs the whole setup, so it builds a new key and a new downloader from the
     * current preferences.
     */
    private fun retrySetup() {
        execute()
    }

}
