/*
 * Moves a view to a position in its current parent, or in the activity's content frame, and
 * applies a gravity through FrameLayout parameters.
 */
package webviewprovider

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Places the game's web view in the activity's layout.
 */
class WebViewProvider(private val activity: Activity) {

    /**
     * Attaches the view at index of its container (the activity's content view when it has none)
     * with the gravity, keeping its margins.
     */
    fun attachView(view: View, index: Int, gravity: Int) {
        // A view with no parent goes into android.R.id.content, and removing a view that is not a
        // child does nothing.
        val container = view.parent as? ViewGroup ?: activity.findViewById(android.R.id.content)
        container.removeView(view)
        val params = view.layoutParams as? FrameLayout.LayoutParams
            ?: FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        params.gravity = gravity
        // The index follows ViewGroup.addView: -1 appends, and a value above the child count
        // throws.
        container.addView(view, index, params)
    }
}
