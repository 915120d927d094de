/*
 * An ImageView that, when given a URL, starts downloading its image on the IO dispatcher and
 * routes touches through a tap detector. The onImageTouch and onError callbacks can be replaced
 * through the two setters.
 */
package app.vast

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.eltetor.mobileadssdk.internal.downloadImage
import com.eltetor.mobileadssdk.internal.NoOpStringConsumer
import com.eltetor.mobileadssdk.internal.PointClickLambda
import com.eltetor.mobileadssdk.internal.PointIgnoreLambda

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor", "ClickableViewAccessibility")
class ClickableImageView(
    context: Context,
    imageUrl: String?,
) : ImageView(context) {

    var onImageTouch: (Point) -> Unit = PointIgnoreLambda

    var onError: (errorMessage: String) -> Unit = NoOpStringConsumer

    init {
        if (imageUrl != null) {
            // The download runs in its own new scope, not tied to the view's lifecycle; a null URL
            // skips it and leaves the view empty.
            CoroutineScope(Dispatchers.IO).launch {
                downloadImage(10_000L, this@ClickableImageView, imageUrl)
            }
        }
        scaleType = ScaleType.FIT_CENTER
        val gestureDetector = GestureFactory.createTapDetector(context, PointClickLambda(this))
        // The listener returns the detector's result, so it consumes exactly the events the
        // detector handles.
        setOnTouchListener { view, event -> handleTouch(gestureDetector, view, event) }
    }

    fun setErrorListener(listener: (errorMessage: String) -> Unit) {
        onError = listener
    }

    fun setImageOnTouchListener(onImageTouch: (Point) -> Unit) {
        this.onImageTouch = onImageTouch
    }

    companion object {
        private fun handleTouch(
            gestureDetector: GestureDetector,
            view: View,
            event: MotionEvent,
        ): Boolean = gestureDetector.onTouchEvent(event)
    }
}
