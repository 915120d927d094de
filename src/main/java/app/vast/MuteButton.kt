/*
 * Keeps the mute state in muted and redraws the label and background through update whenever it
 * changes. A tap flips the state, redraws, then notifies onMuteChanged, so the callback runs while
 * the button already shows the new state.
 */
package app.vast

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView

/**
 * Mutes and unmutes the ad: each tap flips the state and hands it to [onMuteChanged] (true when
 * muted). It starts muted when the device volume is at its minimum, as the ad does, and sits in the
 * bottom-left corner.
 */
@SuppressLint("ViewConstructor")
class MuteButton(context: Context, private val onMuteChanged: (Boolean) -> Unit) : TextView(context) {
    /**
     * Read once at construction; later volume changes do not update it.
     */
    var muted = VolumeObserver.isVolumeAtMinimum()
        private set

    init {
        // These rules take effect only inside a RelativeLayout parent.
        layoutParams = RelativeLayout.LayoutParams(DpConverter.dpToPx(72), DpConverter.dpToPx(32)).apply {
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            leftMargin = DpConverter.dpToPx(16)
        }
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        update()
        setOnClickListener {
            muted = !muted
            update()
            onMuteChanged(muted)
        }
    }

    private fun update() {
        text = if (muted) "Unmute" else "Mute"
        setBackgroundColor(if (muted) Color.rgb(0x80, 0x30, 0x30) else Color.rgb(0x30, 0x30, 0x30))
    }
}
