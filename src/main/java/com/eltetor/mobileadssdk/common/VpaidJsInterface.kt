package com.eltetor.mobileadssdk.common

import android.webkit.JavascriptInterface
import app.logging.SdkLogger

class VpaidJsInterface(val eventListener: VpaidEventListener) {

    /**
     * Receiver for VPAID events. Events a subclass must handle are abstract; the rest default to
     * no-op, so a subclass overrides only what it needs.
     */
    abstract class VpaidEventListener {

        abstract fun onAdImpression()

        /**
         * The value arrives as the creative's script sends it; it is not checked for sign or range
         * here.
         */
        abstract fun onAdDurationChange(durationInMillis: Int)

        /**
         * All three values come straight from JS; url and id may be null.
         */
        abstract fun onAdClickThru(url: String?, id: String?, playerHandles: Boolean)

        abstract fun onAdVideoStart()

        abstract fun onAdVideoFirstQuartile()

        abstract fun onAdVideoMidpoint()

        abstract fun onAdVideoThirdQuartile()

        abstract fun onAdVideoComplete()

        abstract fun onAdVolumeChange(volume: Int)

        abstract fun onAdPaused()

        abstract fun onAdPlaying()

        /**
         * The lifecycle events below are optional. The bridge still logs each one even when a
         * subclass keeps the no-op default.
         */
        open fun onAdStarted() {
            // no-op
        }

        open fun onAdSkipped() {
            // no-op
        }

        open fun onAdStopped() {
            // no-op
        }

        open fun onAdLoaded() {
            // no-op
        }

        open fun onHandshakeVersion(version: String?) {
            // no-op
        }

        /**
         * message may be null when the script passes no text.
         */
        open fun onAdError(message: String?) {
            // no-op
        }
    }

    /**
     * Event fired when ad impression begins.
     */
    /**
     * NOTE: This method is used by webview via a JS bridge.
     * DO NOT CHANGE IT.
     */
    @JavascriptInterface
    fun onAdImpression() {
        // WebView calls bridge methods on a background thread, not the main thread, so listener
        // code that touches views has to switch threads itself.
        try {
            SdkLogger.debug(TAG_VPAID_EVENTS, "onAdImpression")
            eventListener.onAdImpression()
        } catch (th: Exception) {
            // Listener exceptions are logged and swallowed here instead of reaching the WebView
            // bridge thread. Only Exception is caught, so an Error still propagates.
            SdkLogger.warn(TAG, "onAdImpression", th)
        }
    }

    /**
     * Event that returns the duration of the ad.
     */
    /**
     * NOTE: This method is used by webview via a JS bridge.
     * DO NOT CHANGE IT.
     */
    @JavascriptInterface
    fun onAdDurationChange(durationInMillis: Int) {
        try {
            SdkLogger.debug(TAG_VPAID_EVENTS, "onAdDurationChange")
            eventListener.onAdDurationChange(durationInMillis)
        } catch (th: Exception) {
            SdkLogger.warn(TAG, "onAdDurationChange", th)
        }
    }

    /**
     * Event fired when ad is clicked.
     */
    /**
     * NOTE: This method is used by webview via a JS bridge.
     * DO NOT CHANGE IT.
     */
    @JavascriptInterface
    fun onAdClickThru(url: String?, id: String?, playerHandles: Boolean) {
        try {
            SdkLogger.debug(TAG_VPAID_EVENTS, "onAdClickThru")
            eventListener.onAdClickThru(url, id, playerHandles)
        } catch (th: Exception) {
            SdkLogger.warn(TAG, "onAdClickThru", th)
        }
    }

    /**
     * Event fired when ad video starts.
     */
    /**
     * NOTE: This method is used by webview via a JS bridge.
     * DO NOT CHANGE IT.
     */
    @JavascriptInterface
    fun onAdVideoStart() {
        try {
            SdkLogger.debug(TAG_VPAID_EVENTS, "onAdVideoStart")
            eventListener.onAdVideoStart()
        } catch (th: Exception) {
            SdkLogger.warn(TAG, "onAdVideoStart", th)
        }
    }

    /**
     * Event that is fired when ad video reaches 1st quartile.
     */
    /**
     * NOTE: This method is used by webview via a JS bridge.
     * DO NOT CHANGE IT.
     */
    @JavascriptInterface
    fun onAdVideoFirstQuartile() {
        try {
            SdkLogger.debug(TAG_VPAID_EVENTS, "onAdVideoQuartile")
            eventListener.onAdVideoFirstQuartile()
        } catch (th: Exception) {
            SdkLogger.warn(TAG, "onAdVideoFirstQuartile", th)
        }
    }

    /**
     * Event that is fired when ad video reaches midpoint.
     */
    /**
     * NOTE: This method is used by webview via a JS bridge.
     * DO NOT CHANGE IT.
     */
    @JavascriptInterface
    fun onAdVideoMidpoint() {
        try {
            SdkLogger.debug(TAG_VPAID_EVENTS, "onAdVideoMidpoint")
            eventListener.onAdVideoMidpoint()
        } catch (th: Exception) {
            SdkLogger.warn(TAG, "onAdVideoMidpoint", th)
        }
    }

    /**
     * Event that is fired when ad video reaches 3rd quartile.
     */
    /**
     * NOTE: This method is used by webview via a JS bridge.
     * DO NOT CHANGE IT.
     */
    @JavascriptInterface
    fun onAdVideoThirdQuartile() {
        try {
            SdkLogger.debug(TAG_VPAID_EVENTS, "onAdVideoThirdQuartile")
            eventListener.onAdVideoThirdQuartile()
        } catch (th: Exception) {
            SdkLogger.warn(TAG, "onAdVideoThirdQuartile", th)
        }
    }

    /**
     * Event that is fired when ad video completes (reaches end).
     */
    /**
     * NOTE: This method is used by webview via a JS bridge.
     * DO NOT CHANGE IT.
     */
    @JavascriptInterface
    fun onAdVideoComplete() {
        try {
            SdkLogger.debug(TAG_VPAID_EVENTS, "onAdVideoComplete")
            eventListener.onAdVideoComplete()
        } catch (th: Exception) {
            SdkLogger.warn(TAG, "onAdVideoComplete", th)
        }
    }

    /**
     * Event fired when ad volume is changed.
     */
    /**
     * NOTE: This method is used by webview via a JS bridge.
     * DO NOT CHANGE IT.
     */
    @JavascriptInterface
    fun onAdVolumeChange(volume: Int) {
        try {
            // This is the only event whose debug line includes its argument value.
            SdkLogger.debug(TAG_VPAID_EVENTS, "onAdVolumeChange $volume")
            eventListener.onAdVolumeChange(volume)
        } catch (th: Exception) {
            SdkLogger.warn(TAG, "onAdVolumeChange", th)
        }
    }

    /**
     * Event fired when ad is paused.
     */
    /**
     * NOTE: This method is used by webview via a JS bridge.
     * DO NOT CHANGE IT.
     */
    @JavascriptInterface
    fun onAdPaused() {
        try {
            SdkLogger.debug(TAG_VPAID_EVENTS, "onAdPaused")
            eventListener.onAdPaused()
        } catch (th: Exception) {
            SdkLogger.warn(TAG, "onAdPaused", th)
        }
    }

    /**
     * Event fired when ad playback is resumed.
     */
    /**
     * NOTE: This method is used by webview via a JS bridge.
     * DO NOT CHANGE IT.
     */
    @JavascriptInterface
    fun onAdPlaying() {
        try {
            SdkLogger.debug(TAG_VPAID_EVENTS, "onAdPlaying")
            eventListener.onAdPlaying()
        } catch (th: Exception) {
            SdkLogger.warn(TAG, "onAdPlaying", th)
        }
    }

    /**
     * Triggers when the creative has been initialized.
     * Contains information like ad version.
     */
    /**
     * NOTE: This method is used by webview via a JS bridge.
     * DO NOT CHANGE IT.
     */
    @JavascriptInterface
    fun onHandshakeVersion(version: String?) {
        try {
            SdkLogger.debug(TAG_VPAID_EVENTS, "onHandshakeVersion")
            // version is passed on unparsed and may be null.
            eventListener.onHandshakeVersion(version)
        } catch (th: Exception) {
            SdkLogger.warn(TAG, "onHandshakeVersion", th)
        }
    }

    /**
     * Called when ad data is loaded and the ad is finished loading.
     */
    /**
     * NOTE: This method is used by webview via a JS bridge.
     * DO NOT CHANGE IT.
     */
    @JavascriptInterface
    fun onAdLoaded() {
        try {
            SdkLogger.debug(TAG_VPAID_EVENTS, "onAdLoaded")
            eventListener.onAdLoaded()
        } catch (th: Exception) {
            SdkLogger.warn(TAG, "onAdLoaded", th)
        }
    }

    /**
     * Called when the ad begins to play.
     */
    /**
     * NOTE: This method is used by webview via a JS bridge.
     * DO NOT CHANGE IT.
     */
    @JavascriptInterface
    fun onAdStarted() {
        try {
            SdkLogger.debug(TAG_VPAID_EVENTS, "onAdStarted")
            eventListener.onAdStarted()
        } catch (th: Exception) {
            SdkLogger.warn(TAG, "onAdStarted", th)
        }
    }

    /**
     * Called when the VPAID ad is stopped.
     */
    /**
     * NOTE: This method is used by webview via a JS bridge.
     * DO NOT CHANGE IT.
     */
    @JavascriptInterface
    fun onAdStopped() {
        try {
            SdkLogger.debug(TAG_VPAID_EVENTS, "onAdStopped")
            eventListener.onAdStopped()
        } catch (th: Exception) {
            SdkLogger.warn(TAG, "onAdStopped", th)
        }
    }

    /**
     * Called when the ad is skipped.
     */
    /**
     * NOTE: This method is used by webview via a JS bridge.
     * DO NOT CHANGE IT.
     */
    @JavascriptInterface
    fun onAdSkipped() {
        try {
            SdkLogger.debug(TAG_VPAID_EVENTS, "onAdSkipped")
            eventListener.onAdSkipped()
        } catch (th: Exception) {
            SdkLogger.warn(TAG, "onAdSkipped", th)
        }
    }

    /**
     * Called when an ad error occurs.
     */
    /**
     * NOTE: This method is used by webview via a JS bridge.
     * DO NOT CHANGE IT.
     */
    @JavascriptInterface
    fun onAdError(message: String?) {
        try {
            SdkLogger.debug(TAG_VPAID_EVENTS, "onAdError")
            eventListener.onAdError(message)
        } catch (th: Exception) {
            SdkLogger.warn(TAG, "onAdError", th)
        }
    }

    /**
     * TAG carries failure warnings and TAG_VPAID_EVENTS carries the per-event debug trace, so the
     * two can be filtered apart.
     */
    companion object {
        private const val TAG = "BMAS"
        private const val TAG_VPAID_EVENTS = "BMAS:VPAID_EVENTS"
    }
}
