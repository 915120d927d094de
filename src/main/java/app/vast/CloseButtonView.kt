/*
 * A clickable close control that lays out an icon, initially gone, and a text label with a round
 * background, padded 25dp on every side, at the parent's top-left. A click does nothing until
 * isCloseEnabled is set. When enabled, a click fires closeClickListener, hides the view, and fades
 * it back in after a delay. isAnimating suppresses further listener calls until the fade ends.
 */
package app.vast

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.resources.CloseButtonDrawables

@SuppressLint("ViewConstructor")
class CloseButtonView(context: Context, val closeClickListener: () -> Unit) : RelativeLayout(context) {
    /**
     * Starts false, so every click is ignored until a caller enables it.
     */
    var isCloseEnabled: Boolean = false
    var isAnimating: Boolean = false
    val closeText = TextView(context)
    val closeIcon = ImageView(context)

    init {
        // The same 25dp LayoutParams object is applied to both the icon and the text.
        val layoutParams = RelativeLayout.LayoutParams(DpConverter.dpToPx(25), DpConverter.dpToPx(25)).apply {
            closeIcon.layoutParams = this
        }
        closeIcon.visibility = GONE
        closeIcon.setImageResource(CloseButtonDrawables.ICON)
        closeIcon.contentDescription = "Close button"
        closeText.layoutParams = layoutParams
        closeText.setTextColor(Color.WHITE)
        closeText.textSize = 17f
        closeText.gravity = Gravity.CENTER
        closeText.setBackgroundResource(CloseButtonDrawables.BACKGROUND)
        // -2 is WRAP_CONTENT for both dimensions.
        this.layoutParams = RelativeLayout.LayoutParams(-2, -2).apply {
            addRule(ALIGN_PARENT_TOP)
            addRule(ALIGN_PARENT_LEFT)
        }
        gravity = Gravity.CENTER
        // Padding enlarges the tap area beyond the 25dp child.
        val padding = DpConverter.dpToPx(25)
        setPadding(padding, padding, padding, padding)
        addView(closeIcon)
        addView(closeText)
        setOnClickListener { view -> onClick(view) }
    }

    /**
     * Taps during the hide or fade window skip the listener, but each one still resets alpha to 0
     * and schedules another fade-in.
     */
    private fun onClick(view: View) {
        if (isCloseEnabled) {
            if (!isAnimating) closeClickListener()
            isAnimating = true
            view.alpha = 0f
            // Invisible for 1000 ms, then a 500 ms fade, so the listener stays blocked for about
            // 1.5 s after a click.
            Handler(Looper.getMainLooper()).postDelayed({ fadeIn(view) }, 1000L)
        }
    }

    private fun fadeIn(view: View) {
        view.animate().alpha(1.0f).setDuration(500L).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) { isAnimating = false }
        })
    }
}
