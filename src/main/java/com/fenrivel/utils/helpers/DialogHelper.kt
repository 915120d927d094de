/*
 * Builds and shows a modal AlertDialog with one or two buttons, each running its optional callback
 * when pressed; no state is kept between calls.
 */
package com.fenrivel.utils.helpers

import android.app.Activity
import android.app.AlertDialog

object DialogHelper {
    /**
     * Shows a dialog that only its buttons close: the first button always, the second when it has
     * a title. Nothing is shown for a finishing activity.
     */
    fun showDialog(
        title: String?,
        message: String,
        buttonTitle: String,
        onButtonClicked: Runnable?,
        secondButtonTitle: String?,
        onSecondButtonClicked: Runnable?,
        activity: Activity,
        activityIsFinishing: Boolean
    ) {
        if (activityIsFinishing) return
        val builder = AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(buttonTitle) { _, _ -> onButtonClicked?.run() }
        // A null second title adds no negative button, so the dialog has only the first one; a
        // null callback still lets its button close the dialog.
        secondButtonTitle?.let { builder.setNegativeButton(it) { _, _ -> onSecondButtonClicked?.run() } }
        builder.show()
    }
}
