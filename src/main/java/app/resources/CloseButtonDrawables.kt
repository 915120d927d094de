/*
 * Collects the close button's two drawable resource ids in one object.
 */
package app.resources

import app.res.R

/**
 * The close button's art: its icon and the countdown's background.
 */
object CloseButtonDrawables {
    val ICON = R.drawable.bmas_close_icon
    val BACKGROUND = R.drawable.bmas_close_background
}
