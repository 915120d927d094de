/*
 * Shows a Snackbar with a black background and one action button on the given view; a null view
 * makes the call do nothing.
 */
package com.fenrivel.utils.helpers

import android.graphics.Color
import android.view.View
import com.google.android.material.snackbar.Snackbar

object SnackbarHelper {
    fun showSnackbar(view: View?, snackBarMsg: String, actionText: String, duration: Int, clickListener: View.OnClickListener) {
        view?.let {
            val snackbar = Snackbar.make(view, snackBarMsg, Snackbar.LENGTH_INDEFINITE)
            val snackBarView = snackbar.view
            snackBarView.setBackgroundColor(Color.BLACK)
            // This replaces the LENGTH_INDEFINITE given to make, so the caller's duration decides
            // how long it stays.
            snackbar.setDuration(duration)
            snackbar.setAction(actionText, clickListener).show()
        }
    }
}
