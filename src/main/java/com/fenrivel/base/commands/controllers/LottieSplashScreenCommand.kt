/*
 * Builds the splash screen at runtime and plays it in a loop. A full-size background image and a
 * LottieAnimationView loaded from the data.json asset are added to viewContainer, which must be a
 * FrameLayout. Both views get fixed ids that HideSplashScreenCommand uses to find and remove them.
 * The first play starts at lottieMinFrame; after that, PlaybackRangeListener replays the range
 * lottieMinFrame to lottieMaxFrame each time the animation ends.
 */
package com.fenrivel.base.commands.controllers

import com.fenrivel.base.R
import command.Command
import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView

class LottieSplashScreenCommand(private val activity: Activity,
                                private val context: Context,
                                private var viewContainer: View): Command {

    private fun showSplashAnimation() {
        val layout = viewContainer as FrameLayout
        val defaultLayoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT)

        val splashAnimationView = LottieAnimationView(context)
        //Frame view
        val splashFrameView = ImageView(context)
        // This id and R.id.lottieBackground are how HideSplashScreenCommand finds these views;
        // changing either one stops the splash from being hidden.
        splashAnimationView.id = R.id.lottieAnimationView
        splashAnimationView.layoutParams = defaultLayoutParams
        splashAnimationView.setAnimation("data.json")
        // Images that the animation refers to are loaded from the images/ asset folder.
        splashAnimationView.imageAssetsFolder = "images/"

        //Frame view
        splashFrameView.id = R.id.lottieBackground
        splashFrameView.setImageResource(R.drawable.splash_background)
        splashFrameView.layoutParams = params
        splashFrameView.scaleType = ImageView.ScaleType.CENTER_CROP
        // The background is added first so it is drawn beneath the animation in the FrameLayout.
        layout.addView(splashFrameView)
        layout.addView(splashAnimationView)

        val minFrame = context.resources.getInteger(R.integer.lottieMinFrame)
        val maxFrame = context.resources.getInteger(R.integer.lottieMaxFrame)

        // Only the minimum is set for the first run, so that run plays to the animation's own last
        // frame; later runs also stop at maxFrame. For example, with min 30 and max 90 in a
        // 120-frame file, the first run plays 30 to 120 and every later run plays 30 to 90.
        splashAnimationView.setMinFrame(minFrame)
        // The animation plays even when system animations are turned off in the device settings.
        splashAnimationView.setIgnoreDisabledSystemAnimations(true)

        splashAnimationView.addAnimatorListener(PlaybackRangeListener(splashAnimationView, minFrame, maxFrame))
        splashAnimationView.playAnimation()
    }

    /**
     * On every end event it sets the frame range again and plays the animation again.
     */
    class PlaybackRangeListener(private val view: LottieAnimationView, private val minFrame: Int, private val maxFrame: Int): Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator) {
            // The range is set again before each replay so that maxFrame applies, which the first
            // run did not use.
            view.setMinAndMaxFrame(minFrame, maxFrame)
            view.playAnimation()
        }

        override fun onAnimationStart(animation: Animator) {

        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    }

    override fun execute() {
        showSplashAnimation()
    }
}
