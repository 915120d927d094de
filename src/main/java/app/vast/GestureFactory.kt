/*
 * Builds Android GestureDetectors for ad views. One passes events to a TapListener wrapping a
 * ClickPointHandler, and the other reports each single tap to a callback as a screen Point.
 */
package app.vast

import android.content.Context
import android.graphics.Point
import android.view.GestureDetector
import android.view.MotionEvent
import com.eltetor.mobileadssdk.internal.ClickPointHandler

internal object GestureFactory {

    fun createClickDetector(context: Context, action: ClickPointHandler): GestureDetector {
        return GestureDetector(context, TapListener(action))
    }

    fun createTapDetector(context: Context, action: (Point) -> Unit): GestureDetector {
        return GestureDetector(
                context,
                object : GestureDetector.SimpleOnGestureListener() {
                    // Consuming onDown is what lets GestureDetector go on to report onSingleTapUp
                    // for the gesture.
                    override fun onDown(e: MotionEvent): Boolean {
                        return true
                    }

                    override fun onSingleTapUp(e: MotionEvent): Boolean {
                        // Raw screen coordinates are rounded by adding 0.5 before truncating, so
                        // 12.6 becomes 13 and 12.4 becomes 12.
                        action.invoke(Point((e.rawX + 0.5f).toInt(), (e.rawY + 0.5f).toInt()))
                        return true
                    }
                })
    }

}
