/*
 * While the web view is navigating the tap is dropped; otherwise clickListener receives a null URL
 * with the tap point.
 */
package com.eltetor.mobileadssdk.internal

import android.graphics.Point
import app.vast.AdWebView

/**
 * A tap on the web view that did not start a navigation is a click without a URL.
 */
class ClickPointHandler(private val webView: AdWebView) : (Point) -> Unit {
    override fun invoke(point: Point) {
        if (!webView.isNavigating) webView.clickListener(null, point)
    }
}
