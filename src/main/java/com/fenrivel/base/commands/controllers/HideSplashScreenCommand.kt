/*
 * Removes the splash views that LottieSplashScreenCommand added, then sets the screen orientation
 * from a string resource. The views are found by R.id.lottieAnimationView and
 * R.id.lottieBackground, so removal depends on that command having run on the same activity. If
 * neither view is found, only the orientation changes.
 */
package com.fenrivel.base.commands.controllers

import com.fenrivel.base.R
import command.Command
import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class HideSplashScreenCommand(private val activity: Activity,
                              private var viewContainer: View): Command {

    private fun hideSplashScreen() {
        // viewContainer must be a FrameLayout, or this cast throws ClassCastException.
        val layout = viewContainer as FrameLayout
        val splashAnimView = activity.findViewById<LottieAnimationView>(R.id.lottieAnimationView)
        val splashBackgroundView = activity.findViewById<ImageView>(R.id.lottieBackground)

        if(splashAnimView != null || splashBackgroundView != null) {
            splashAnimView?.cancelAnimation()
            // The removal is dispatched to Dispatchers.Main. When this runs on the main thread,
            // the views are removed later, after the orientation below has been set.
            GlobalScope.launch(Dispatchers.Main) {
                layout.removeView(splashAnimView)
                layout.removeView(splashBackgroundView)
            }
        }

        // Only the exact values "portrait" and "landscape" lock the screen to a sensor
        // orientation; any other value leaves it unspecified.
        when(activity.getString(R.string.screenOrientation)) {
            "portrait" -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            "landscape" -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            else -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    override fun execute() {
        hideSplashScreen()
    }
}
