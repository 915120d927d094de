/*
 * Hosts ad HTML in a WebView set up for scripted inline playback: JavaScript and DOM storage are
 * on, zoom and scroll bars are off, and media may play without a user gesture. Content goes in
 * through loadHtmlData, which also starts a ten-second timer. AdWebViewClient cancels that timer
 * in onPageFinished; if the page does not finish in time, the timeout listener fires. Link
 * navigations are intercepted and reported to the click listener, and on API 24 and later also to
 * each registered PageLoadClient. Page console errors and warnings are sent to the SDK logger.
 */
package app.vast

import app.logging.SdkLogger
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import com.eltetor.mobileadssdk.internal.ClickPointHandler
import com.eltetor.mobileadssdk.internal.VpaidAdView

@SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility", "ViewConstructor")
open class AdWebView(context: Context) : WebView(context) {
    /**
     * Receives the tapped URL and an optional point; the navigation path always passes a null
     * point. The default does nothing, so taps are ignored until setWebViewOnTouchListener
     * replaces it.
     */
    var clickListener: ((String?, Point?) -> Unit) = { _, _ -> }

    /**
     * Filled by addWebViewClient and notified in registration order of finished pages and
     * intercepted navigations.
     */
    private val clientListeners = ArrayList<VpaidAdView.PageLoadClient>()
    /**
     * Set true when a navigation is intercepted and cleared by resetNavigationFlagTask about 200
     * ms later on the main thread.
     */
    var isNavigating = false
    private val mainHandler = Handler(Looper.getMainLooper())
    private val resetNavigationFlagTask = Runnable { isNavigating = false }

    val baseUrl = "https://cdn.eltetor.com/"
    // handler and delay for the page load timeout
    private val timeoutHandler = Handler(Looper.getMainLooper())
    private val loadTimeoutMillis = 10000L

    /**
     * Replaced through setOnLoadTimeoutListener; it is empty by default, so a timeout with no
     * listener set does nothing.
     */
    private var onLoadTimeoutCallback: () -> Unit = {}

    inner class AdWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            // Removing the pending runnable here means a page that finishes within the limit never
            // triggers onLoadTimeoutCallback.
            timeoutHandler.removeCallbacks(loadTimeoutRunnable)
            clientListeners.forEach { it.onPageFinished(view, url) }
        }

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // Raising the flag and scheduling its reset together means isNavigating stays true for
            // only about 200 ms around each interception.
            isNavigating = true
            mainHandler.postDelayed(resetNavigationFlagTask, 200)

            val clickUrl = request?.url?.toString()
            // Every intercepted navigation counts as a click; the URL is null when the request or
            // its URL is null.
            clickListener.invoke(clickUrl, null)

            // Listeners see the request only on API 24 (N) and later, while the click listener
            // above fires on every version that reaches this method.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                clientListeners.forEach { it.shouldOverrideUrlLoading(view, request) }
            }
            return true // the WebView never loads the URL itself
        }
    }

    inner class AdWebChromeClient : WebChromeClient() {
        override fun getDefaultVideoPoster(): Bitmap {
            // Supplies a small blank bitmap in place of the platform's default poster shown before
            // inline video starts.
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        }

        override fun onConsoleMessage(message: ConsoleMessage?): Boolean {
            if (message == null) return super.onConsoleMessage(message)
            // The console message caused by the default poster request is not logged, and messages
            // below warning level also fall through unlogged.
            if (message.message().contains("android-webview-video-poster:default_video_poster")) {
                return super.onConsoleMessage(message)
            }
            if (message.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                SdkLogger.error(
                    "BMAS:WEB_VIEW",
                    "JS ${message.messageLevel()} ${message.message()}; LineNumber: ${message.lineNumber()}; SourceID: ${message.sourceId()}"
                )
            } else if (message.messageLevel() == ConsoleMessage.MessageLevel.WARNING) {
                SdkLogger.warn(
                    "BMAS:WEB_VIEW",
                    "JS ${message.messageLevel()} ${message.message()}; LineNumber: ${message.lineNumber()}; SourceID: ${message.sourceId()}"
                )
            }
            return super.onConsoleMessage(message)
        }
    }

    init {
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
        }
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        settings.apply {
            builtInZoomControls = false
            displayZoomControls = false
            setSupportZoom(false)
        }
        settings.mediaPlaybackRequiresUserGesture = false
        webViewClient = AdWebViewClient()
        webChromeClient = AdWebChromeClient()

        // Clicks are detected from the raw touch stream alongside the WebView's own handling; the
        // detector reports through a ClickPointHandler bound to this view.
        val gestureDetector = GestureFactory.createClickDetector(context, ClickPointHandler(this))

        setOnTouchListener { view, event ->
            gestureDetector.onTouchEvent(event)
            return@setOnTouchListener false // don't consume the event, let the WebView handle it
        }
    }

    fun addWebViewClient(webViewClient: VpaidAdView.PageLoadClient) {
        clientListeners.add(webViewClient)
    }

    /**
     * Loads the markup against baseUrl so relative resource paths resolve against it, then arms
     * the load timeout.
     */
    fun loadHtmlData(data: String) {
        loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null)
        timeoutHandler.postDelayed(loadTimeoutRunnable, loadTimeoutMillis)
    }

    fun setOnLoadTimeoutListener(listener: () -> Unit) {
        onLoadTimeoutCallback = listener
    }

    fun setWebViewOnTouchListener(listener: (String?, Point?) -> Unit) {
        clickListener = listener
    }

    /**
     * Declared after init, but it is read only in loadHtmlData and onPageFinished, which run after
     * construction has finished.
     */
    private val loadTimeoutRunnable = Runnable { onLoadTimeoutCallback.invoke() }
}
