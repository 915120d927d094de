/*
 * Forwards a touch point to the image view, then performs a click on it.
 */
package com.eltetor.mobileadssdk.internal

import android.graphics.Point
import app.vast.ClickableImageView

internal class PointClickLambda(private val view: ClickableImageView) : (Point) -> Unit {

    override fun invoke(point: Point) {
        view.onImageTouch(point)
        view.performClick()
    }
}
