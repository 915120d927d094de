/*
 * Passes view reattachment unchanged to the WebViewProvider it was built with.
 */
package webview

import android.app.Activity
import android.view.View
import webviewprovider.WebViewProvider

/**
 * Puts the game's web view back in place after a full-screen ad.
 */
class WebViewManagement(activity: Activity, private val webViewProvider: WebViewProvider) {

    fun attachView(view: View, index: Int, gravity: Int) = webViewProvider.attachView(view, index, gravity)
}
