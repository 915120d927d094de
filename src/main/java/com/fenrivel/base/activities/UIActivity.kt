package com.fenrivel.base.activities

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import bundle.BundleStorage
import com.fenrivel.base.commands.controllers.HideSplashScreenCommand
import com.fenrivel.base.commands.controllers.LottieSplashScreenCommand
import command.Command
import command.CommandRunner
import logging.Logger2
import res.IdResources
import res.LayoutRes
import java.io.File

/**
 * The game screen: the extracted game bundle's index.html in a WebView, under the splash animation
 * until the page has loaded.
 */
class UIActivity : AppCompatActivity() {

  companion object {
    var purchaseInProgress = false
    var isBannerSupported = true
    var isBannerVisible = false
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(LayoutRes.ui_layout)
    val container = findViewById<FrameLayout>(IdResources.gameContainer)
    val webView = findViewById<WebView>(IdResources.gameWebView)
    webView.settings.javaScriptEnabled = true
    webView.settings.allowFileAccess = true
    webView.webViewClient = object : WebViewClient() {
      override fun onPageFinished(view: WebView, url: String) {
        Logger2.log(this@UIActivity, "Game page loaded: $url")
        CommandRunner(arrayListOf<Command>(HideSplashScreenCommand(this@UIActivity, container))).a()
      }
    }
    CommandRunner(arrayListOf<Command>(LottieSplashScreenCommand(this, this, container))).a()
    val gamePage = File(BundleStorage(this).getBundlePath(), "index.html")
    Logger2.log(this, "Loading game page $gamePage")
    webView.loadUrl("file://${gamePage.path}")
  }
}
