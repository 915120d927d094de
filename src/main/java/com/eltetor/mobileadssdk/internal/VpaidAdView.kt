/*
 * page() builds the HTML that loads the script, wires every VPAID event to vpaidBridge and calls
 * initAd; CreativeEvents takes those calls and posts them to the main-thread handler. The loaded
 * flag, set by the first AdLoaded, decides how fail() reports each error. dispatchState(3) starts
 * the ad and timePoller, which reports the position to timeCallback every 200 ms until release
 * stops polling, stops the creative and destroys the view.
 */
package com.eltetor.mobileadssdk.internal

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.vast.AdWebView
import app.vast.VpaidCreative
import com.eltetor.mobileadssdk.common.VpaidJsInterface

/**
 * Plays a VPAID creative: a page that loads the creative's script, hands it its parameters and
 * passes its events through the JS bridge. The page loads as soon as the view is made (when the ad
 * loads): the creative's AdLoaded loads the ad of [ownerHash], its errors before that fail the load
 * ([VpaidFailListener.onVpaidWarning]) and later ones the show ([VpaidFailListener.onVpaidFail]).
 * Its other events reach [vpaidEventListener], the shown session's, on the main thread.
 */
@SuppressLint("ViewConstructor", "JavascriptInterface")
class VpaidAdView(context: Context, val creative: VpaidCreative, val ownerHash: Int) : AdWebView(context) {
    /**
     * Null until setVpaidFailListener is called; failures reported while it is null are dropped.
     */
    private var failListener: VpaidFailListener? = null
    var timeCallback: ((Int) -> Unit)? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set by requestDuration and stays 0 until the creative answers getAdDuration; timePoller
     * subtracts the remaining time from it.
     */
    private var durationMs = 0
    private var loaded = false
    private var startRequested = false

    var vpaidEventListener: VpaidJsInterface.VpaidEventListener? = null

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addJavascriptInterface(VpaidJsInterface(CreativeEvents()), "vpaidBridge")
        setOnLoadTimeoutListener { if (!loaded) failListener?.onVpaidWarning(ErrorMessage.PAGE_LOADING_TIMED_OUT.format(10000)) }
        // Loading in init starts the creative's script before any listener is set; its posted
        // events read the listeners only when they run.
        loadHtmlData(page())
    }

    var adVolume: Int = 1
        set(value) {
            field = value
            // Sent only on assignment; the default 1 is never pushed to the creative.
            js("setAdVolume($value)")
        }

    private val timePoller = object : Runnable {
        override fun run() {
            // A number comes back as its JSON text, e.g. duration 30000 and remaining "12.5" give
            // position 17500; a non-numeric result such as null skips the tick.
            evaluateJavascript("vpaidAd.getAdRemainingTime()") { remaining ->
                remaining.toDoubleOrNull()?.let { timeCallback?.invoke(durationMs - (it * 1000).toInt()) }
            }
            handler.postDelayed(this, 200)
        }
    }

    fun setVpaidFailListener(listener: VpaidFailListener) {
        failListener = listener
    }

    fun requestDuration(callback: (Int) -> Unit) {
        // Seconds from the creative become milliseconds, e.g. "15.2" gives 15200; a non-numeric
        // answer never calls callback.
        evaluateJavascript("vpaidAd.getAdDuration()") { seconds ->
            seconds.toDoubleOrNull()?.let { durationMs = (it * 1000).toInt(); callback(durationMs) }
        }
    }

    fun requestCanSkip(callback: (Boolean) -> Unit) {
        // Only the JSON text true counts as skippable; false, null or an error result give false.
        evaluateJavascript("vpaidAd.getAdSkippableState()") { callback(it == "true") }
    }

    /**
     * State 3 starts the ad and the progress reports.
     */
    fun dispatchState(state: Int) {
        // Other states are ignored. Each call posts the poller again, so a second call runs a
        // second polling chain; release removes both.
        if (state == 3) {
            startRequested = true
            js("startAd()")
            handler.post(timePoller)
        }
    }

    fun skip() = js("skipAd()")

    fun pauseAd() = js("pauseAd()")

    fun resumeAd() = js("resumeAd()")

    fun release() {
        // Polling stops first so no tick evaluates script on the destroyed view.
        handler.removeCallbacks(timePoller)
        js("stopAd()")
        destroy()
    }

    private fun fail(cause: String) {
        // Runs on the main thread through CreativeEvents, so loaded is read after any
        // earlier-posted AdLoaded has set it.
        if (loaded) failListener?.onVpaidFail(cause) else failListener?.onVpaidWarning(cause)
    }

    /**
     * Guards on window.vpaidAd so calls made before the script has run, or after it failed to
     * load, do nothing.
     */
    private fun js(call: String) = evaluateJavascript("if(window.vpaidAd){vpaidAd.$call}", null)

    private fun page(): String {
        // Each name subscribes a handler that calls vpaidBridge.on plus the name, e.g.
        // AdVideoStart calls vpaidBridge.onAdVideoStart(), so a new event needs a bridge method of
        // exactly that name.
        val events = listOf(
            "AdImpression", "AdVideoStart", "AdVideoFirstQuartile", "AdVideoMidpoint", "AdVideoThirdQuartile",
            "AdVideoComplete", "AdPaused", "AdPlaying", "AdLoaded", "AdStarted", "AdStopped", "AdSkipped"
        ).joinToString("") { "vpaidAd.subscribe(function(){vpaidBridge.on$it()},'$it');" }
        // quote() turns the parameters into an escaped JavaScript string literal, so AdParameters
        // is passed as text; null parameters give an empty string.
        val params = org.json.JSONObject.quote(creative.parameters ?: "")
        // handshakeVersion runs before any subscription or initAd, so a version that doesn't start
        // with 2 fails while still unloaded, as a load warning; AdVolumeChange rounds the 0-to-1
        // volume up, e.g. 0.4 gives 1.
        return "<html><body style='margin:0'><div id='slot'></div><video id='video'></video>" +
            "<script src=\"${creative.vpaidUrl}\"></script><script>" +
            "var vpaidAd=getVPAIDAd();vpaidBridge.onHandshakeVersion(vpaidAd.handshakeVersion('2.0'));$events" +
            "vpaidAd.subscribe(function(d){vpaidBridge.onAdClickThru(d&&d.url,d&&d.id,d&&d.playerHandles)},'AdClickThru');" +
            "vpaidAd.subscribe(function(){vpaidBridge.onAdVolumeChange(Math.ceil(vpaidAd.getAdVolume()))},'AdVolumeChange');" +
            "vpaidAd.subscribe(function(){vpaidBridge.onAdDurationChange(vpaidAd.getAdDuration()*1000)},'AdDurationChange');" +
            "vpaidAd.subscribe(function(m){vpaidBridge.onAdError(m)},'AdError');" +
            "vpaidAd.initAd(window.innerWidth,window.innerHeight,'normal',-1,{AdParameters:$params}," +
            "{slot:document.getElementById('slot'),videoSlot:document.getElementById('video'),videoSlotCanAutoPlay:true});" +
            "</script></body></html>"
    }

    /**
     * The creative's events, moved to the main thread: loading, the version and errors are handled
     * here, the rest is passed on.
     */
    private inner class CreativeEvents : VpaidJsInterface.VpaidEventListener() {
        private fun post(event: VpaidJsInterface.VpaidEventListener.() -> Unit) {
            // Bridge calls arrive off the main thread; the listener is read when the task runs, so
            // events posted before vpaidEventListener is set are lost.
            handler.post { vpaidEventListener?.event() }
        }

        override fun onAdImpression() = post { onAdImpression() }
        override fun onAdDurationChange(durationInMillis: Int) = post { onAdDurationChange(durationInMillis) }
        override fun onAdClickThru(url: String?, id: String?, playerHandles: Boolean) = post { onAdClickThru(url, id, playerHandles) }
        override fun onAdVideoStart() = post { onAdVideoStart() }
        override fun onAdVideoFirstQuartile() = post { onAdVideoFirstQuartile() }
        override fun onAdVideoMidpoint() = post { onAdVideoMidpoint() }
        override fun onAdVideoThirdQuartile() = post { onAdVideoThirdQuartile() }
        override fun onAdVideoComplete() = post { onAdVideoComplete() }
        override fun onAdVolumeChange(volume: Int) = post { onAdVolumeChange(volume) }
        override fun onAdPaused() = post { onAdPaused() }
        override fun onAdPlaying() = post { onAdPlaying() }
        override fun onAdSkipped() = post { onAdSkipped() }

        override fun onAdStarted() {
            // A start that dispatchState(3) didn't ask for is an auto-start and fails, as a load
            // or show failure depending on loaded.
            handler.post { if (startRequested) vpaidEventListener?.onAdStarted() else fail(ErrorMessage.VPAID_AUTO_START_ERROR.messageFormat) }
        }

        override fun onHandshakeVersion(version: String?) {
            // A null version or one like "1.1" fails; "2.0" passes.
            handler.post { if (version?.startsWith("2") != true) fail(ErrorMessage.UNSUPPORTED_VPAID_VERSION.format(version)) }
        }

        override fun onAdError(message: String?) {
            handler.post { fail(message ?: ErrorMessage.AD_PARSE_ERROR.messageFormat) }
        }

        override fun onAdLoaded() {
            handler.post {
                // Later AdLoaded events are ignored, so AD_LOADED goes out once for ownerHash.
                if (!loaded) {
                    loaded = true
                    AdEvents.dispatchEvent(ownerHash, AdEvents.AdEvent.AdEventType.AD_LOADED)
                }
            }
        }
    }

    interface VpaidFailListener {
        fun onVpaidFail(error: String)
        fun onVpaidWarning(warning: String)
    }

    interface PageLoadClient {
        fun onPageFinished(view: WebView?, url: String?)
        fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?)
    }
}
