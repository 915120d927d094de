/*
 * Wraps a click callback as a function-type class, passing the click URL and touch position
 * straight through.
 */
package com.eltetor.mobileadssdk.internal

import android.graphics.Point

class ClickListenerAdapter(
    private val clickListener: (clickUrl: String?, position: Point) -> Unit
) : (String?, Point) -> Unit {
    override fun invoke(clickUrl: String?, position: Point) {
        clickListener(clickUrl, position)
    }
}
