package com.fenrivel.base.messages.ads

import ads.AdsManager
import android.app.Activity
import android.util.Log
import android.view.Gravity
import android.view.View
import com.fenrivel.base.activities.UIActivity
import com.fenrivel.external.ads.core.AdsErrorStatus
import com.fenrivel.utils.helpers.ConnectivityHelper
import com.fenrivel.utils.helpers.hideBanner
import com.fenrivel.utils.helpers.showBanner
import com.google.gson.Gson
import currentuser.CurrentUserManager
import logging.Logger2
import org.apache.cordova.CallbackContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.koin.java.KoinJavaComponent
import webview.WebViewManagement
import webviewprovider.WebViewProvider

/**
 * Ads message entry for bridge events between js webview and android
 */
class AdsMessage {

    private var webView: View? = null

    /* region Dependencies */

    private val adManager: AdsManager by KoinJavaComponent.inject(AdsManager::class.java)

    private lateinit var webviewManagement: WebViewManagement

    /* endregion */

    /**
     * Executes received action from the webview
     * @param callback the callback context to report on
     * @param args the json args doted to the message
     * @param activity activity
     */

    @Throws(JSONException::class)
    fun execute(callback: CallbackContext, args: JSONArray, activity: Activity, view: View?) {

        // Rebuilt on every call, so the attachView after a reward uses the holder from the most
        // recent call.
        webviewManagement = WebViewManagement(activity, WebViewProvider(activity))

        // A null view leaves the previously stored webView in place; only a non-null view replaces
        // it.
        view?.let {
            webView = view
        }
        // Only the first element of args is read; a missing or non-object element throws
        // JSONException.
        val message = Gson().fromJson(args.getJSONObject(0).toString(), AdsMessageData::class.java)
        val defaultAddId = "video_bonus_popup"
        when (message.action) {
            // The default id applies only when the parsed id is null.
            EAdsBridgeAction.ShowRewardedVideo -> showRewardedVideo(message.args.id ?: defaultAddId, activity, callback)
            EAdsBridgeAction.IsRewardedVideoReady -> checkRewardedVideoReady(
                message.args.id ?: defaultAddId,
                activity,
                callback
            )
            // A null tag becomes an empty string.
            EAdsBridgeAction.ShowInterstitial -> showInterstitial(message.args.tag ?: "", activity, callback)
            EAdsBridgeAction.ShowBanner -> {
                // The visibility flag is set before showBanner runs; view!! throws if no view was
                // passed.
                UIActivity.isBannerVisible = true
                activity.showBanner(
                    view!!,
                    adManager,
                    ConnectivityHelper.getInstance().adBannerOldId,
                    callback
                )
            }
            EAdsBridgeAction.HideBanner -> {
                // The visibility flag is cleared before hideBanner runs; view!! throws if no view
                // was passed.
                UIActivity.isBannerVisible = false
                activity.hideBanner(view!!, adManager, true, callback)
            }
            else -> {}
        }
    }

    /**
     * Loads intestitials
     */
    private fun loadInterstitials(activity: Activity) {

        // Both the old and the new interstitial ids are requested so that a later show can find
        // one ready.
        adManager.loadInterstitial(ConnectivityHelper.getInstance().adInterstitialOldId, 2, activity) {}
        adManager.loadInterstitial(ConnectivityHelper.getInstance().adInterstitialNewId, 1, activity) {}
    }

    /**
     * Loads rewarded videos
     */
    private fun loadRewardedVideos(placementId: String, activity: Activity) {
        // The same placement is loaded under both the old and the new rewarded id.
        // currentUserData!! throws if there is no current user.
        adManager.loadRewardedVideo(
            placementId,
            ConnectivityHelper.getInstance().adRewardedVideoOldId,
            2,
            activity,
            CurrentUserManager.currentUserData!!.let {
                mapOf(
                    "data" to placementId,
                    "userId" to it.affiliateId.orEmpty()
                )
            },
            {
                // loaded
                Logger2.logFor(
                    this,
                    "Rewarded loaded successfully with id: " + "${ConnectivityHelper.getInstance().adRewardedVideoOldId.toPlacementLabel()}"
                )
            },
            {
                // failed
                Logger2.logFor(
                    this,
                    "Rewarded load failed with id: " + "${ConnectivityHelper.getInstance().adRewardedVideoOldId.toPlacementLabel()}"
                )
            }
        )

        adManager.loadRewardedVideo(
            placementId,
            ConnectivityHelper.getInstance().adRewardedVideoNewId,
            1,
            activity,
            CurrentUserManager.currentUserData!!.let {
                mapOf(
                    "data" to placementId,
                    "userId" to it.affiliateId.orEmpty()
                )
            },
            {
                // loaded
                Logger2.logFor(
                    this,
                    "Rewarded loaded successfully with id: " + "${ConnectivityHelper.getInstance().adRewardedVideoNewId.toPlacementLabel()}"
                )
            },
            {
                // failed
                Logger2.logFor(
                    this,
                    "Rewarded load failed with id: " + "${ConnectivityHelper.getInstance().adRewardedVideoNewId.toPlacementLabel()}"
                )
            }
        )
    }

    /**
     * Checks if rewarded video is ready and sends the status over the bridge
     * @param callback the callback context to report to
     */
    private fun checkRewardedVideoReady(placementId: String, activity: Activity, callback: CallbackContext) {
        activity.runOnUiThread {
            statusHandler(callback, placementId, activity)
        }
    }

    /**
     * Sends the status over the bridge and tries to load rewarded videos
     * @param callback the callback context to report to
     */
    private fun statusHandler(callback: CallbackContext, placementId: String, activity: Activity) {
        // Readiness is checked with an empty id, whatever placementId is passed.
        val isReady = adManager.isRewardedVideoReady("")
        val dataJson = Gson().toJson(AdsMessageIsRewardedReady(isReady))
        // The status is reported before any load starts. Loading happens only when nothing is
        // ready.
        callback.success(JSONObject(dataJson))
        if (!isReady) {
            loadRewardedVideos(placementId, activity)
        }
    }

/**
 * Triggers the interstitial and handles callbacks to report to the webview
 * @param callback the callback context to report to
 */
private fun showInterstitial(placementTag: String, activity: Activity, callback: CallbackContext) {
    activity.runOnUiThread {
        runShowInterstitial(placementTag, activity, callback)
    }
}

    /**
     * Triggers the interstitial form the ui thread and handles callbacks to report to the webview
     * @param callback the callback context to report to
     */
    private fun runShowInterstitial(placementTag: String, activity: Activity, callback: CallbackContext) {
        // Runs on the UI thread, posted from showInterstitial.
        val isReady = adManager.isInterstitialReady()
        if (isReady) {
            Log.d("Ads", "Interstitial showing")
            adManager.showInterstitial(
                placementTag,
                activity,
                {
                    Logger2.log(activity, "Interstitial closed with id: " + it.toPlacementLabel(), true)
                    // Reloads after a close so that the next request can find an interstitial
                    // ready.
                    loadInterstitials(activity)
                    // dismissed
                    callback.success()
                },
                {
                    // failed
                    Logger2.log(activity, "Interstitial load failed with $it code", true)
                    callback.error(it.toString())
                    loadInterstitials(activity)
                })
        } else {
            // When nothing is ready, NoAdsToShow is reported, then a load starts for the next
            // request.
            val errorMessage = AdsErrorStatus.NoAdsToShow
            Logger2.log(activity, "Interstitial load failed with $errorMessage code", true)
            callback.error(errorMessage.toString())
            loadInterstitials(activity)
        }
    }

    /**
     * Triggers the rewarded video and handles callbacks to report to the webview
     * @param callback the callback context to report to
     */
    private fun showRewardedVideo(placementId: String, activity: Activity, callback: CallbackContext) {
        activity.runOnUiThread {
            runShowRewardedVideo(placementId, activity, callback)
        }
    }

    /**
     * Triggers the rewarded video form the ui thread and handles callbacks to report to the webview
     * @param callback the callback context to report to
     */
    private fun runShowRewardedVideo(placementId: String, activity: Activity, callback: CallbackContext) {
        // Checked with an empty id, like statusHandler.
        val isReady = adManager.isRewardedVideoReady("")
        if (isReady) {
            adManager.showRewardedVideo(
                placementId,
                "",
                activity,
                mapOf("data" to placementId),
                {
                    // reward
                    shouldReward,
                    adUnitId,
                    _,
                    providerName ->
                    Logger2.log(
                        activity,
                        "Rewarded video closed with id: " + "$adUnitId".toPlacementLabel() + " and provider: " + providerName + " shouldReward value is $shouldReward",
                        true
                    )
                    // The callback receives the shouldReward value from the show callback, wrapped
                    // in AdsMessageRewardedStatus.
                    val dataJson = Gson().toJson(
                        AdsMessageRewardedStatus(
                            shouldReward
                        )
                    )
                    callback.success(JSONObject(dataJson))
                    loadRewardedVideos(placementId, activity)

                    // The stored webView is re-attached at index 0 with top gravity. This happens
                    // only if some earlier execute call passed a view.
                    webView?.let {
                        webviewManagement.attachView(it, 0, Gravity.TOP)
                    }
                },
                {
                    // failed
                    Logger2.log(activity, "Rewarded video failed with $it code", true)
                    // Show failures are reported as GenericError, while a missing ad is reported
                    // as NoAdsToShow.
                    callback.error(AdsErrorStatus.GenericError.toString())
                    loadRewardedVideos(placementId, activity)
                }
            )
        } else {
            val errorMessage = AdsErrorStatus.NoAdsToShow
            Logger2.log(activity, "Rewarded video failed with $errorMessage code", true)
            callback.error(errorMessage.toString())
            // A load starts even after the error is reported, so a later request may succeed.
            loadRewardedVideos(placementId, activity)
        }
    }
}
