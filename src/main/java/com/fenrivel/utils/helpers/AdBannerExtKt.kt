/*
 * Shows and hides an ad banner above a web view that sits in a FrameLayout, and answers a Cordova
 * callback when done. showBanner first queues the removal done by hideBanner, then queues a load
 * through AdsManager. On success the banner is added at the top with R.id.bannerId, and before the
 * next draw the web view's top margin is set to the banner's measured height. hideBanner finds the
 * banner by that id, removes it from the layout and from AdsManager, and resets the margin to
 * zero.
 */
package com.fenrivel.utils.helpers

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import ads.AdsManager
import com.fenrivel.base.R
import com.fenrivel.base.activities.UIActivity
import com.fenrivel.external.ads.core.AdsSizes
import logging.show
import org.apache.cordova.CallbackContext

fun Activity.hideBanner(
    webView: View, adsManager: AdsManager, adjustMargin: Boolean, context: CallbackContext?
) {
    val callableTask = Runnable {
        removeBanner(webView, adjustMargin, this, adsManager, context)
    }
    
    runOnUiThread(callableTask)
}

private fun removeBanner(
    webView: View,
    adjustMargin: Boolean,
    activity: Activity,
    adsManager: AdsManager,
    context: CallbackContext?
) {
    // The web view's direct parent must be a FrameLayout; any other parent makes this cast throw.
    val parentLayout = webView.parent as FrameLayout
    if (adjustMargin) {
        setMargins(
            webView, activity, 0, Gravity.BOTTOM
        )
    }
    
    // The banner is found only by R.id.bannerId, which loadBanner assigns on success, so a banner
    // that failed or was discarded is not found here.
    val banner = parentLayout.findViewById<View>(R.id.bannerId)
    if (banner == null) {
        activity.show("No banner to remove")
    } else {
        parentLayout.removeView(banner)
        adsManager.removeAd(banner)
        activity.show("Banner removed")
    }
    // The callback reports success even when there was no banner to remove.
    context?.success()
}


fun View.runOnPreDraw(runnable: Runnable) {
    // One-shot listener: it runs the task on the first pre-draw after it is registered, then
    // unregisters itself, and returning true lets that draw proceed.
    val observer = object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            runnable.run()
            viewTreeObserver.removeOnPreDrawListener(this)
            return true
        }
    }
    viewTreeObserver.addOnPreDrawListener(observer)
}


fun Activity.showBanner(
    webView: View, adsManager: AdsManager, id: String, context: CallbackContext?
) {
    val parentLayout = webView.parent as FrameLayout
    // The removal is queued on the UI thread before the load task below, so any previous banner
    // and its margin are cleared before a new banner is requested. The load answers the message.
    hideBanner(webView, adsManager, true, null)
    val callableTask = Runnable {
        loadBanner(
            adsManager, id, this, parentLayout, webView, context
        )
    }
    runOnUiThread(callableTask)
}

private fun loadBanner(
    adsManager: AdsManager,
    id: String,
    activity: Activity,
    parentLayout: FrameLayout,
    webView: View,
    context: CallbackContext?
) {
    // lateinit lets the callbacks capture bannerAd before createBanner returns; they must only
    // fire after the assignment, or reading it throws.
    lateinit var bannerAd: View
    bannerAd = adsManager.createBanner(
        id, activity, AdsSizes.SMART, { _ ->
            if (UIActivity.isBannerSupported) {
                activity.show("Showing banner success")
                
                parentLayout.addView(bannerAd)
                // The margin waits for the next pre-draw so that measuredHeight reflects the newly
                // added banner.
                webView.runOnPreDraw {
                    adjustWebViewMargin(
                        webView, activity, bannerAd
                    )
                }
                
                val params =
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.TOP or Gravity.CENTER_HORIZONTAL
                    )
                // This is the id that removeBanner later searches for.
                bannerAd.id = R.id.bannerId
                bannerAd.layoutParams = params
            } else {
                // Banners are not shown right now: discard the loaded one and reset the margin
                webView.runOnPreDraw {
                    removeBannerAndReset(
                        adsManager, bannerAd, webView, activity
                    )
                }
            }
            context?.success()
        }, { errorCode ->
            activity.show("Showing banner failed with $errorCode code")
            webView.runOnPreDraw {
                adjustWebViewAfterFailure(bannerAd, webView, activity)
            }
            context?.error(errorCode.toString())
        })
}

private fun adjustWebViewMargin(
    webView: View, activity: Activity, bannerAd: View
) {
    // Example: a banner measured at 150 px gives the web view a top margin of 150 px, so the web
    // view starts just below the top-aligned banner.
    val adHeightPadding: Int = bannerAd.measuredHeight
    setMargins(
        webView, activity, adHeightPadding, Gravity.BOTTOM
    )
}


private fun removeBannerAndReset(
    adsManager: AdsManager, bannerAd: View, webView: View, activity: Activity
) {
    adsManager.removeAd(bannerAd)
    setMargins(
        webView, activity, 0, Gravity.BOTTOM
    )
}


private fun adjustWebViewAfterFailure(
    bannerAd: View, webView: View, activity: Activity
) {
    // A banner that has been laid out keeps its space; otherwise the margin goes back to zero.
    if (bannerAd.height > 0) {
        setMargins(
            webView, activity, bannerAd.measuredHeight, Gravity.BOTTOM
        )
    } else {
        setMargins(webView, activity, 0, Gravity.BOTTOM)
    }
}


/**
 * Moves the view down by top pixels in its FrameLayout, with the gravity.
 */
private fun setMargins(view: View, activity: Activity, top: Int, gravity: Int) {
    // The cast requires FrameLayout params, which match the FrameLayout parent that removeBanner
    // and showBanner assume.
    val params = view.layoutParams as FrameLayout.LayoutParams
    params.topMargin = top
    params.gravity = gravity
    view.layoutParams = params
}
