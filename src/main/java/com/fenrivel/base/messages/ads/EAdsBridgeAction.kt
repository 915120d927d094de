/*
 * Names the five actions a webview bridge message can request; Gson matches each one by the
 * camelCase string in its annotation.
 */
package com.fenrivel.base.messages.ads

import com.google.gson.annotations.SerializedName

enum class EAdsBridgeAction {
    @SerializedName("showRewardedVideo")
    ShowRewardedVideo,

    @SerializedName("isRewardedVideoReady")
    IsRewardedVideoReady,

    @SerializedName("showInterstitial")
    ShowInterstitial,

    @SerializedName("showBanner")
    ShowBanner,

    @SerializedName("hideBanner")
    HideBanner
}
