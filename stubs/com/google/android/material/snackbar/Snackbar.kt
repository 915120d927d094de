// Stand-in for Material Components' Snackbar (an AAR): a bar with the message and one action button,
// added to the bottom of the view's root frame when shown and removed after its duration.
package com.google.android.material.snackbar

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

class Snackbar private constructor(private val parent: View, text: CharSequence, private var duration: Int) {

    val view = LinearLayout(parent.context)

    init {
        view.addView(TextView(parent.context).apply { this.text = text }, LinearLayout.LayoutParams(0, -2, 1f))
    }

    /** Sets how long the bar stays, in milliseconds; LENGTH_INDEFINITE keeps it. */
    fun setDuration(duration: Int) = apply { this.duration = duration }

    fun setAction(text: CharSequence, listener: View.OnClickListener) = apply {
        view.addView(Button(parent.context).apply {
            this.text = text
            setOnClickListener { listener.onClick(it); dismiss() }
        })
    }

    /** Shows the bar. */
    fun show() {
        (parent.rootView as? ViewGroup ?: return).addView(
            view, FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM)
        )
        // Only positive durations dismiss; LENGTH_SHORT (-1) and LENGTH_LONG (0), which Material
        // times out, keep the bar here.
        if (duration > 0) view.postDelayed({ dismiss() }, duration.toLong())
    }

    private fun dismiss() {
        (view.parent as? ViewGroup)?.removeView(view)
    }

    companion object {
        const val LENGTH_INDEFINITE = -2

        fun make(view: View, text: CharSequence, duration: Int) = Snackbar(view, text, duration)
    }
}
