/*
 * Shows a company logo for a configured time on the main thread, then calls onComplete. The
 * drawable is looked up by name at runtime. When there is no company_logo drawable, or
 * companyLogoDelay is zero or less, the logo is skipped and onComplete runs at once.
 */
package com.fenrivel.base.commands.controllers

import com.fenrivel.base.R
import command.Command
import android.app.Activity
import android.widget.ImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger2

internal class LogoScreenCommand(val activity: Activity,
                                 internal var onComplete: () -> Unit): Command
{
    override fun execute() {
        try {
            // A missing view makes this non-null assignment throw; the catch below then logs the
            // error and still calls onComplete.
            val logoImageView: ImageView = activity.findViewById(R.id.splashBackgroundId)
            val logoDuration = activity.resources.getInteger(R.integer.companyLogoDelay).toLong()
            val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)

            scope.launch {
                // getIdentifier returns 0 when no drawable of that name exists.
                val logoDrawable = activity.resources.getIdentifier("company_logo", "drawable", activity.packageName)
                if (logoDrawable != 0 && logoDuration > 0) {
                    logoImageView.setImageResource(logoDrawable)
                    logoImageView.scaleType = ImageView.ScaleType.FIT_CENTER

                    // delay suspends without blocking the main thread; a companyLogoDelay of 1500
                    // keeps the logo up for 1.5 seconds.
                    delay(logoDuration)
                }
                onComplete()
            }
        } catch (exception: Exception) {
            Logger2.error(activity, exception, true)
            onComplete()
        }
    }
}
