/*
 * onCreate wires the WebView before loading the page: JavaScript and file access on, this activity
 * exposed as nativeBridge, the API base URL, store and Facebook set up, and the splash started.
 * onPageFinished then removes the splash. Each exec call parses its arguments and picks a handler
 * by service; Store actions and local notifications are decoded here, and the other services are
 * passed on.
 */
package com.fenrivel.base.activities

import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import bundle.BundleStorage
import com.fenrivel.base.commands.controllers.HideSplashScreenCommand
import com.fenrivel.base.commands.controllers.LottieSplashScreenCommand
import com.fenrivel.base.messages.ads.AdsMessage
import com.fenrivel.base.requests.api.RetrofitClient
import com.fenrivel.base.social.FacebookConnect
import com.fenrivel.base.store.InAppProduct
import com.fenrivel.base.store.Store
import com.fenrivel.base.store.messages.StoreActions
import com.fenrivel.utils.helpers.AppPreferences
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonParser
import command.Command
import command.CommandRunner
import currentuser.CurrentUserManager
import localnotifications.LocalNotificationMessage
import localnotifications.LocalNotificationScheduler
import logging.Logger2
import org.apache.cordova.CallbackContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import com.fenrivel.base.R
import java.io.File

/**
 * The game screen: the extracted game bundle's index.html in a WebView, under the splash animation
 * until the page has loaded. The page's bridge messages (window.nativeBridge.exec) reach the
 * handlers by service name; each handler answers through the message's CallbackContext.
 */
class UIActivity : AppCompatActivity() {

  /**
   * Shared by every instance for the life of the process.
   */
  companion object {
    var purchaseInProgress = false
    var isBannerSupported = true
    var isBannerVisible = false
  }

  private lateinit var webView: WebView
  private val facebookConnect = FacebookConnect()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.ui_layout)
    val container = findViewById<FrameLayout>(R.id.gameContainer)
    webView = findViewById(R.id.gameWebView)
    webView.settings.javaScriptEnabled = true
    // Exposes only the @JavascriptInterface method, exec; it must be added before loadUrl to be
    // visible to the page.
    webView.addJavascriptInterface(this, "nativeBridge")
    // Throws if no API URL is stored, ending onCreate before the page loads.
    RetrofitClient.setBaseUrl(AppPreferences.getApiUrl()!!)
    Store.getStore().initialize(this, this)
    facebookConnect.initialize(this, this)
    webView.settings.allowFileAccess = true
    webView.webViewClient = object : WebViewClient() {
      override fun onPageFinished(view: WebView, url: String) {
        Logger2.log(this@UIActivity, "Game page loaded: $url")
        // Runs on every finished page load, so a reload runs the hide command again.
        CommandRunner(arrayListOf<Command>(HideSplashScreenCommand(this@UIActivity, container))).run()
      }
    }
    // Started after the client is set and before loadUrl, so the page's finish, which comes later
    // on the main thread, can't run before the splash exists.
    CommandRunner(arrayListOf<Command>(LottieSplashScreenCommand(this, this, container))).run()
    val gamePage = File(BundleStorage(this).getBundlePath(), "index.html")
    Logger2.log(this, "Loading game page $gamePage")
    webView.loadUrl("file://${gamePage.path}")
  }

  /** One message of the game page: its service and action, its arguments as a JSON array text. */
  @JavascriptInterface
  fun exec(service: String, action: String, callbackId: String, args: String) {
    // exec runs on a WebView background thread, not the main thread, so every handler below starts
    // off the main thread.
    val callbackContext = CallbackContext(callbackId, webView)
    try {
      // Args that are not a JSON array, e.g. {}, throw here and are answered with an error.
      val arguments = JSONArray(args)
      // LocalNotifications and unknown services send no reply on callbackContext.
      when (service) {
        "Store" -> store(action, arguments, callbackContext)
        "CurrentUser" -> {
          CurrentUserManager.updateFromArgs(arguments)
          callbackContext.success()
        }
        "Ads" -> AdsMessage().execute(callbackContext, arguments, this, webView)
        "FacebookConnect" -> facebookConnect.execute(arguments, callbackContext)
        "LocalNotifications" -> localNotification(arguments)
        else -> Logger2.log(this, "Unknown bridge service $service")
      }
    } catch (e: JSONException) {
      // Only JSONException, including getJSONObject and getString failures in store(), is answered
      // here; other exceptions are not caught.
      callbackContext.error(e.message ?: "JSON error")
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    facebookConnect.onActivityResult(requestCode, resultCode, data)
  }

  /** args[0] is a LocalNotificationMessage; its data object stays a JSONObject. */
  private fun localNotification(args: JSONArray) {
    // The adapter builds any JSONObject field from its JSON text, e.g. data {"k":1} becomes a
    // JSONObject with k = 1, instead of Gson filling it field by field.
    val message = GsonBuilder().registerTypeAdapter(JSONObject::class.java, JsonDeserializer { json, _, _ -> JSONObject(json.toString()) })
      .create().fromJson(args.getJSONObject(0).toString(), LocalNotificationMessage::class.java)
    with(message.args) {
      when (message.action) {
        "schedule" -> LocalNotificationScheduler.schedule(this@UIActivity, showAfterMilliseconds, title, text, id, forwardTo, data)
        "cancel" -> LocalNotificationScheduler.cancelNotifications(this@UIActivity, id)
        else -> Logger2.log(this@UIActivity, "Unknown notification action ${message.action}")
      }
    }
  }

  private fun store(action: String, args: JSONArray, callbackContext: CallbackContext) {
    val store = Store.getStore()
    when (action) {
      // args[0] is an array of products, copied into a mutable list.
      StoreActions.GET.value -> store.getInAppProducts(
        Gson().fromJson(args.getJSONArray(0).toString(), Array<InAppProduct>::class.java).toMutableList(), callbackContext)
      StoreActions.BUY.value -> with(args.getJSONObject(0)) {
        // isNull is true for a missing key or a JSON null, so optional fields become null;
        // required keys read with getString throw if missing.
        fun text(key: String) = if (isNull(key)) null else getString(key)
        store.buyInAppProduct(getString("storeId"), getString("type"), getString("itemId"), getString("productId"),
          getString("receiverId"), text("exchangeData")?.let(JsonParser::parseString),
          text("group"), text("previousGroup"), text("strategy"), callbackContext)
      }
      StoreActions.FINISH_TRANSACTIONS.value -> store.finishTransactions(callbackContext)
      StoreActions.GET_ACTIVE_SUBSCRIPTIONS.value -> store.queryActiveSubscriptions(callbackContext)
      else -> Logger2.log(this, "Unknown store action $action")
    }
  }
}
