/*
 * Turns confirmed single taps into the tap's screen position, rounded to whole pixels, and hands
 * it to the callback.
 */
package app.vast

import android.graphics.Point
import android.view.GestureDetector
import android.view.MotionEvent

class TapListener(
    private val onTap: (location: Point) -> Unit,
) : GestureDetector.SimpleOnGestureListener() {
    /**
     * Returning true claims the gesture, so the detector keeps receiving events and can confirm
     * the tap.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return true
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        // round the raw screen coordinates to the nearest pixel
        val x = (e.rawX + 0.5f).toInt()
        val y = (e.rawY + 0.5f).toInt()
        val location = Point(x, y)
        onTap(location)
        return true
    }
}
