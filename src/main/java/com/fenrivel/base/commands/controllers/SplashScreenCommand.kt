/*
 * Shows the splash image and plays the data.json Lottie animation, loading its images from the
 * images/ asset folder. Each time a run of the animation ends, onComplete is called if
 * ConnectivityHelper reports a connection. Otherwise frames 60 to 120 are replayed and the check
 * repeats when they end, so the splash loops until the device is connected. The animation is set
 * to play even when system animations are disabled.
 */
package com.fenrivel.base.commands.controllers

import com.fenrivel.base.R
import command.Command
import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.fenrivel.utils.helpers.ConnectivityHelper

class SplashScreenCommand(
    private val activity: Activity,
    private val context: Context,
    val onComplete: () -> Unit
) : Command {

    override fun execute() {
        setupSplashScreen()
    }

    private fun setupSplashScreen() {
        val thumbnail = activity.findViewById<ImageView>(R.id.splashBackgroundId)
        val lottieView = activity.findViewById<LottieAnimationView>(R.id.lottieAnimationId)

        thumbnail.setImageResource(R.drawable.splash_background)
        thumbnail.scaleType = ImageView.ScaleType.CENTER_CROP

        lottieView.setAnimation("data.json")
        lottieView.setIgnoreDisabledSystemAnimations(true)
        lottieView.setImageAssetsFolder("images/")
        lottieView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                // Without a connection, replay frames 60-120 and check again when they end
                if (ConnectivityHelper.getInstance().isConnected())
                    onComplete()
                else {
                    // The frame range stays set after this, so every later replay covers only
                    // frames 60 to 120, never the full animation.
                    lottieView.setMinAndMaxFrame(60, 120)
                    lottieView.playAnimation()
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {

            }
        })
        lottieView.playAnimation()
    }
}
