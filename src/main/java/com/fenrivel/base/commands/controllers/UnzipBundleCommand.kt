/*
 * Re-extracts the bundle's content archives when the app version stored in AppPreferences differs
 * from the version string in this code; otherwise it calls onComplete at once. Extraction first
 * clears the extract directory and then starts one BundleExtractor per content reference. Their
 * results meet in the synchronized onSingleExtracted, which reports once: on the first error, or
 * when every item has succeeded. Success stores the version and calls onComplete. Failure logs an
 * analytics event and shows a dialog whose retry button runs execute again.
 */
package com.fenrivel.base.commands.controllers

import com.fenrivel.base.R
import analytics.Analytics
import command.Command
import callbacks.ExtractCallback
import android.app.Activity
import com.fenrivel.utils.helpers.AppPreferences
import com.fenrivel.utils.helpers.DialogHelper
import logging.Logger2
import bundle.BundleExtractor
import bundle.BundleStorage
import java.io.File

class UnzipBundleCommand(
    private val activity: Activity,
    private val onComplete: () -> Unit
) : Command {
    private val bundleStorage = BundleStorage(activity)
    /**
     * extractedIds and failed hold the progress of one run and are reset at the start of execute,
     * so a retry counts from zero.
     */
    private val extractedIds = mutableListOf<String>()
    private var failed = false

    override fun execute() {
        try {
            extractedIds.clear()
            failed = false
        } catch (e: Exception) {
            Logger2.logException(activity, e, false)
        }

        // Bundle content is re-extracted whenever the stored version differs from this build
        if (AppPreferences.getAppCurrentVersion() != "4.33.0.227") {
            Logger2.log(activity, "Bundle is not zipped.", true)
            bundleStorage.clearContent(File(bundleStorage.getExtractDirectory())) {
                clearOldContentAndUnzip()
            }
        } else {
            Logger2.log(activity, "Bundle Already zipped.", true)
            onComplete()
        }
    }

    private fun clearOldContentAndUnzip() {
        Logger2.log(activity, "Old content deleted!", true)
        extractAllContent(::onUnzipFinished)
    }

    private fun onUnzipFinished(hasError: Boolean) {
        if (!hasError) {
            Logger2.log(activity, "Unzipping complete!", true)
            // The version is saved only after all content has been extracted, so a failed or
            // interrupted run extracts everything again next time.
            AppPreferences.setAppCurrentVersion("4.33.0.227")
            onComplete()
        } else {
            Logger2.log(activity, "Error occurred while unzipping bundle content", true)
            reportFailure()
        }
    }

    private fun extractAllContent(callback: ExtractCallback) {
        try {
            // With an empty list there is nothing to extract, which counts as success.
            val contentIds = bundleStorage.contentReferences()
            if (contentIds.isEmpty()) callback.onResult(false)
            for (contentId in contentIds) {
                BundleExtractor(
                    null,
                    contentZipPath = bundleStorage.getContentPath(contentId),
                    extractDirectory = bundleStorage.getExtractDirectory()
                ) { hasError ->
                    onSingleExtracted(callback, contentId, contentIds, hasError)
                }
            }
        } catch (e: Exception) {
            // An exception while listing references or creating extractors shows the retry dialog;
            // extractors that have already started may still report through onSingleExtracted.
            reportFailure()
            Logger2.logException(activity, e, false)
        }
    }

    // Each extractor reports from its own thread.
    @Synchronized
    private fun onSingleExtracted(
        callback: ExtractCallback,
        contentId: String,
        contentIds: List<String>,
        hasError: Boolean
    ) {
        // Only the first failing item reports, so several failures show one dialog.
        if (hasError) {
            if (!failed) callback.onResult(true)
            failed = true
            return
        }

        // Success is reported once every content reference has been extracted
        extractedIds.add(contentId)
        // With three references, the third success brings the size to 3 and reports success. A
        // failed id is never added, so after any failure the count cannot reach the total and
        // success is not reported.
        if (extractedIds.size == contentIds.size)
            callback.onResult(false)
    }

    private fun reportFailure() {
        Analytics.logEvent("update_failed", null)
        try {
            activity.runOnUiThread {
                showErrorDialog()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showErrorDialog() {
        DialogHelper.showDialog(
            title = activity.resources.getString(R.string.updateErrorTitle),
            message = activity.resources.getString(R.string.updateErrorMessage),
            buttonTitle = activity.resources.getString(R.string.retry),
            onButtonClicked = { retryExecute() },
            null,
            null,
            activity = activity,
            activityIsFinishing = activity.isFinishing
        )
    }


    private fun retryExecute() {
        execute()
    }
}
