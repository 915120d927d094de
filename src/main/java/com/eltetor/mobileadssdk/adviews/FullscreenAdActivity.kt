/*
 * Shows a cached VAST ad full screen. onCreate takes the ad out of AdCache by unit id and owner
 * hash and wraps it in a VideoSession or a VpaidSession held by AdSessionHolder. It then stacks
 * the ad view, a hidden end card, a close/countdown button and a mute button in one
 * RelativeLayout. onResume rebuilds ExoPlayer at the saved position, and onPause saves that
 * position and releases the player. The sessions call back through the VastViewControl methods to
 * update the countdown, enable closing, swap in the end card and manage icons.
 */
package com.eltetor.mobileadssdk.adviews

import android.app.Activity
import android.graphics.Color
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.RelativeLayout

import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory

import app.logging.SdkLogger

import app.vast.AdCache
import app.vast.AdLog
import app.vast.AdSessionHolder
import app.vast.BaseVideoAdPresenter
import app.vast.ArgumentChecks
import app.vast.CloseButtonView
import app.vast.CompanionView
import app.vast.IconView
import app.vast.MuteButton
import app.vast.VastAd
import app.vast.VastViewControl
import app.vast.VideoPlayerListener
import app.vast.WebBridge

import com.eltetor.mobileadssdk.internal.AdCompletionChecker
import com.eltetor.mobileadssdk.internal.AdMetadata
import com.eltetor.mobileadssdk.internal.AdPosition
import com.eltetor.mobileadssdk.internal.EltetorMobileAdsInternal
import com.eltetor.mobileadssdk.internal.ErrorMessage
import com.eltetor.mobileadssdk.internal.VideoSession
import com.eltetor.mobileadssdk.internal.ObstructionPurpose
import com.eltetor.mobileadssdk.internal.VpaidSession
import com.eltetor.mobileadssdk.internal.VideoPlayerController.Companion.toMediaItem
import com.eltetor.mobileadssdk.internal.VisibilityToggleListener

import org.json.JSONException
import org.json.JSONObject

class FullscreenAdActivity : Activity(), VastViewControl {
    /**
     * Built first in onCreate with this activity as both arguments. Every later step reaches the
     * video or VPAID session through it.
     */
    private lateinit var controller: AdSessionHolder
    private lateinit var rootLayout: RelativeLayout
    private lateinit var mainAdView: ViewGroup
    private lateinit var closeAndCountdownView: CloseButtonView
    private lateinit var muteButtonView: MuteButton
    /**
     * Null when no session supplies a companion view. onComplete then leaves the ad view showing.
     */
    private var endCardView: CompanionView? = null
    /**
     * Holds only the most recently added icon, so removeIcons hides that one alone.
     */
    private var iconView: IconView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, which onCreate calls last; Android rejects window
        // features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.decorView.setBackgroundColor(Color.BLACK)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Hide status bar and navigation bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Lets content draw behind the hidden bars. A swipe brings the bars back only
            // transiently.
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.let { controller ->
                controller.hide(android.view.WindowInsets.Type.systemBars())
                controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            // Pre-R devices get the same immersive, edge-to-edge layout through the deprecated
            // visibility flags.
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                    )
        }

        controller = AdSessionHolder(this, this)

        // -1 is the default getIntExtra returns when the extra is absent, so it marks a missing
        // identifier.
        val adIdentifier = intent.getIntExtra("AD_IDENTIFIER", -1)
        val unitId = intent.getStringExtra("UNIT_ID")

        // Checks run in order, so only the first missing extra is reported.
        if (adIdentifier == -1) {
            controller.onError(ErrorMessage.AD_IDENTIFIER_EXTRA_MISSING.messageFormat)
        } else if (unitId == null) {
            controller.onError(ErrorMessage.UNIT_ID_EXTRA_MISSING.messageFormat)
        } else {
            // Take the matching ad out of the cache
            val cachedAd = synchronized(AdCache.adCache) {
                // Holding the lock on the cache map makes lookup and removal one step for code
                // locking the same object, so an ad can be popped once.
                SdkLogger.debug("BMAS:CACHE_MANAGER", "popAd unitId: $unitId, adIdentifier: $adIdentifier")
                val entries = AdCache.adCache[unitId]
                // Takes the first VastAd entry whose ownerHash matches. With two such entries,
                // only the first is removed.
                val entry = entries?.firstOrNull {
                    VastAd::class.java.isInstance(it.adData) && it.adData.ownerHash == adIdentifier
                }
                @Suppress("UNCHECKED_CAST")
                val mutableEntries = entries as MutableCollection<AdCache.CachedAd?>?
                mutableEntries?.remove(entry)
                entry?.adData
            }
            // Null when no entry matched, which leads to the COULD_NOT_GET_AD_DATA error.
            val adData = cachedAd as VastAd?

            if (adData == null) {
                controller.onError(ErrorMessage.COULD_NOT_GET_AD_DATA.messageFormat)
            } else if (adData.adId != null && adData.vpaidCreative == null) {
                val videoSession = VideoSession(controller.view, controller.context)
                videoSession.initAd(adData)
                // Close, reward and progress events from the session all flow back into the
                // holder.
                videoSession.closeListener = controller
                videoSession.rewardListener = controller
                videoSession.progressListener = controller

                controller.videoSession = videoSession
            } else if (adData.vpaidCreative != null) {
                val vpaidSession = VpaidSession(controller.view, controller.context)
                vpaidSession.initAd(adData)
                vpaidSession.closeListener = controller
                vpaidSession.rewardListener = controller
                vpaidSession.progressListener = controller

                controller.vpaidSession = vpaidSession
            }
        }
        // Without a session the error above is all there is to show: onError finishes the activity.
        if (controller.videoSession == null && controller.vpaidSession == null) return

        // Children stack in add order: ad, end card, close button, mute button, then any icons
        // added later on top.
        rootLayout = RelativeLayout(this)
        rootLayout.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )

        val videoSession = controller.videoSession
        // The video session's view wins. Otherwise the VPAID player view is shown directly, with
        // OMID set up for it first.
        val adView: View = if (videoSession != null) {
            videoSession.createPlayerView()
        } else {
            val vpaidSession = controller.vpaidSession
            val vpaidView = if (vpaidSession != null) {
                // A VPAID session is assumed to carry its player here.
                val vpaidPlayer = vpaidSession.vpaidPlayer!!
                val tracker = vpaidSession.omidSession
                // Each OMID step (register the view, start, publish loaded) has its own try, so a
                // failure in one is logged and the next still runs.
                if (tracker != null) {
                    try {
                        val session = tracker.adSession
                        if (session != null) {
                            SdkLogger.debug("BMAS:OMID", "registerAdView")
                            session.registerAdView(vpaidPlayer)
                        }
                    } catch (e: Exception) {
                        AdLog.logError(e, "BMAS:OMID", e)
                    }
                    try {
                        val session = tracker.adSession
                        if (session != null) {
                            SdkLogger.debug("BMAS:OMID", "start")
                            session.start()
                        }
                    } catch (e: Exception) {
                        AdLog.logError(e, "BMAS:OMID", e)
                    }
                    // autoPlay is reported true only for interstitial ads.
                    val autoPlay = vpaidSession.adData.type == AdMetadata.AdType.INTERSTITIAL
                    try {
                        val position = AdPosition.STANDALONE
                        val adEvents = tracker.adEvents
                        if (adEvents != null) {
                            SdkLogger.debug("BMAS:OMID", "loaded")
                            // The loaded event needs a native impression owner and must not have
                            // been sent before. Either violation throws and is logged by the outer
                            // catch.
                            ArgumentChecks.checkSession(adEvents.adSession)
                            if (!adEvents.adSession.isNativeImpressionOwner()) {
                                throw IllegalStateException("Impression event is not expected from the Native AdSession")
                            }
                            val session = adEvents.adSession
                            val properties = JSONObject()
                            try {
                                properties.put("skippable", false)
                                properties.put("autoPlay", autoPlay)
                                properties.put("position", position)
                            } catch (e: JSONException) {
                                AdLog.error("VastProperties: JSON error", e)
                            }
                            if (session.loadedEventSent) {
                                throw IllegalStateException("Loaded event can only be sent once")
                            }
                            // Sends the skippable/autoPlay/position properties to the OMID web
                            // view as the loaded event.
                            WebBridge.call(session.statePublisher.getWebView(), "publishLoadedEvent", properties)
                            // Set only after the call succeeds, so a later attempt hits the "only
                            // once" check above.
                            session.loadedEventSent = true
                        }
                    } catch (e: Exception) {
                        AdLog.logError(e, "BMAS:OMID", e)
                    }
                }
                vpaidPlayer
            } else {
                null
            }
            vpaidView!!
        }
        // Both player views are used as ViewGroups; anything else fails this cast.
        mainAdView = adView as ViewGroup

        // The close button checks completion through the controller.
        closeAndCountdownView = CloseButtonView(controller.context, AdCompletionChecker(controller))
        muteButtonView = MuteButton(controller.context, VisibilityToggleListener(controller))

        // The video session's companion is preferred. The VPAID one is used only if that yields
        // null.
        endCardView = controller.videoSession?.createCompanionView() ?: controller.vpaidSession?.createCompanionView()

        rootLayout.addView(mainAdView)
        // Starts hidden; onComplete reveals it in place of the ad view.
        endCardView?.let {
            it.visibility = View.GONE
            rootLayout.addView(it)
        }

        rootLayout.addView(closeAndCountdownView)

        // Lifts the mute button above the navigation bar once the window reports insets.
        applyInsetsListener(muteButtonView)

        rootLayout.addView(muteButtonView)

        // Registering the overlays as friendly obstructions keeps OMID from treating them as
        // hiding the ad.
        addObstruction(closeAndCountdownView, ObstructionPurpose.CLOSE_AD, "Countdown and close ad icon")
        addObstruction(muteButtonView, ObstructionPurpose.VIDEO_CONTROLS, "Mute Unmute control button")

        setContentView(rootLayout)
    }

    // Registers the view as a friendly OMID obstruction with both ad sessions
    private fun addObstruction(view: View, purpose: ObstructionPurpose, reason: String) {
        addSessionObstruction(controller.videoSession, view, purpose, reason)
        addSessionObstruction(controller.vpaidSession, view, purpose, reason)
    }

    /**
     * Returns quietly when the session or its OMID tracker is absent. Errors from the SDK are
     * logged, not rethrown.
     */
    private fun addSessionObstruction(adSession: BaseVideoAdPresenter?, view: View, purpose: ObstructionPurpose, reason: String) {
        val tracker = adSession?.omidSession ?: return
        try {
            val session = tracker.adSession
            if (session != null) {
                SdkLogger.debug("BMAS:OMID", "addFriendlyObstruction")
                session.addFriendlyObstruction(view, purpose, reason)
            }
        } catch (e: Exception) {
            AdLog.logError(e, "BMAS:OMID", e)
        }
    }

    /**
     * Example: a 48 px bottom inset sets bottomMargin to 48, while 0 leaves the margin unchanged.
     * The insets are returned unconsumed so other views still see them.
     */
    fun applyInsetsListener(muteButton: MuteButton) {
        window.decorView.setOnApplyWindowInsetsListener { _, insets ->
            val navBarHeight = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                insets.getInsets(android.view.WindowInsets.Type.systemBars()).bottom
            } else {
                @Suppress("DEPRECATION")
                insets.systemWindowInsetBottom
            }

            if (navBarHeight > 0) {
                (muteButton.layoutParams as RelativeLayout.LayoutParams?)?.bottomMargin = navBarHeight
            }
            insets
        }
    }

    override fun onResume() {
        super.onResume()

        // Hardware volume keys adjust the media stream while the ad is in front.
        volumeControlStream = AudioManager.STREAM_MUSIC

        controller.videoSession?.resume()
        controller.vpaidSession?.let { vpaidSession ->
            if (!vpaidSession.firstResumeHandled) {
                vpaidSession.firstResumeHandled = true
                vpaidSession.vpaidPlayer?.dispatchState(3)
            }
            // Only an ad that is paused, started and not completed is resumed, and the flag
            // records that the activity did it.
            if (vpaidSession.adPaused && vpaidSession.adStarted && !vpaidSession.adCompleted) {
                vpaidSession.resume()
                vpaidSession.resumedByActivity = true
                vpaidSession.vpaidPlayer?.resumeAd()
            }
        }
        val videoSession = controller.videoSession
        // A completed video is not restarted on resume.
        if (videoSession != null && !videoSession.videoCompleted) {
            videoSession.playerController?.let { videoPlayer ->
                videoPlayer.playerView.onResume()
                try {
                    // onPause releases and nulls the player, so each resume builds a new one with
                    // the same data source factory.
                    if (videoPlayer.player == null) {
                        val mediaSourceFactory = DefaultMediaSourceFactory(EltetorMobileAdsInternal.applicationContext)
                            .setDataSourceFactory(videoPlayer.dataSourceFactory)
                        val player = ExoPlayer.Builder(EltetorMobileAdsInternal.applicationContext)
                            .setMediaSourceFactory(mediaSourceFactory)
                            .build()
                        videoPlayer.playerView.player = player
                        videoPlayer.player = player
                    }
                    val player = videoPlayer.player
                    if (player != null) {
                        player.playWhenReady = true
                        player.volume = videoPlayer.volume
                        // Restores the item index and position saved in onPause.
                        player.seekTo(videoPlayer.savedItemIndex, videoPlayer.savedPosition)
                        val uri = Uri.parse(videoPlayer.videoUrl)
                        val download = videoPlayer.downloadManager.downloads[uri]
                        // A missing or failed download leaves request null. The !! then throws,
                        // and the catch routes it to onError.
                        val request = if (download != null && download.state != Download.STATE_FAILED) download.request else null
                        player.setMediaItem(request!!.toMediaItem(), false)
                        // The player is new here, so one listener is attached per player.
                        player.addListener(VideoPlayerListener(videoPlayer, player))
                        player.prepare()
                        // Starts progress polling, which onPause and the error path stop.
                        videoPlayer.handler.post(videoPlayer.progressPoller)
                    }
                } catch (e: Exception) {
                    videoPlayer.handler.removeCallbacks(videoPlayer.progressPoller)
                    videoPlayer.onError(e)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()

        controller.videoSession?.pause()
        controller.vpaidSession?.let { vpaidSession ->
            if (!vpaidSession.adPaused && vpaidSession.adStarted && !vpaidSession.adCompleted) {
                vpaidSession.pause()
                vpaidSession.pausedByActivity = true
                vpaidSession.vpaidPlayer?.pauseAd()
            }
        }
        val videoSession = controller.videoSession
        if (videoSession != null && !videoSession.videoCompleted) {
            videoSession.playerController?.let { videoPlayer ->
                videoPlayer.handler.removeCallbacks(videoPlayer.progressPoller)
                videoPlayer.playerView.onPause()
                try {
                    videoPlayer.player?.let { player ->
                        videoPlayer.savedPosition = player.currentPosition
                        videoPlayer.savedItemIndex = player.currentMediaItemIndex
                        player.release()
                    }
                    // Nulling the player tells onResume to build a fresh one.
                    videoPlayer.player = null
                } catch (e: Exception) {
                    videoPlayer.handler.removeCallbacks(videoPlayer.progressPoller)
                    videoPlayer.onError(e)
                }
            }
        }
    }

    override fun onDestroy() {
        // Both sessions are released before the framework tears the activity down.
        controller.videoSession?.release()
        controller.vpaidSession?.release()

        super.onDestroy()
    }

    override fun updateProgress(elapsedMillis: Int, totalMillis: Int) {
        // Seconds left, rounded up. For example, total 15000 and elapsed 3200 give 11800/1000 =
        // 11, plus 1 = 12. It shows 1 during the final partial second.
        closeAndCountdownView.closeText.text = ((totalMillis - elapsedMillis) / 1000 + 1).toString()
    }

    override fun playVideo() {
        // Finishes the activity, so the ad screen closes.
        finish()
    }

    /**
     * Replaces the countdown digits with the close icon and allows closing.
     */
    override fun showFinalFrame() {
        closeAndCountdownView.closeText.visibility = View.GONE
        closeAndCountdownView.closeIcon.visibility = View.VISIBLE
        closeAndCountdownView.isCloseEnabled = true
    }

    override fun onComplete() {
        // Show end card
        endCardView?.let {
            // The swap happens only when an end card exists; otherwise the ad view stays.
            mainAdView.visibility = View.GONE // Hide video
            it.visibility = View.VISIBLE // Show end card
        }
    }

    override fun addIcon(iconView: IconView) {
        this.iconView = iconView

        // Added last, so the icon sits above every other layer.
        rootLayout.addView(iconView)
    }

    override fun removeIcons() {
        iconView?.visibility = View.GONE
    }

    /**
     * Does not call super, so the back button cannot dismiss the ad.
     */
    override fun onBackPressed() {
        // Do nothing
    }
}
