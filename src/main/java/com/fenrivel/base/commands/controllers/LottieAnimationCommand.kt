/*
 * Stops the animation in the activity's lottieAnimationId view, the same view id that
 * SplashScreenCommand plays its splash animation in.
 */
package com.fenrivel.base.commands.controllers

import com.fenrivel.base.R
import command.Command
import android.app.Activity
import com.airbnb.lottie.LottieAnimationView

class LottieAnimationCommand(
    private val activity: Activity
) : Command
{
    override fun execute() {
        cancelAnimation()
    }

    private fun cancelAnimation() {
        val lottieView = activity.findViewById<LottieAnimationView>(R.id.lottieAnimationId)
        lottieView.cancelAnimation()
    }
}
