package com.fenrivel.base.messages.ads

import f5.c_2

/**
 * Actions handled by AdsMessage.execute. Its else branch does nothing.
 */
enum class EAdsBridgeAction {
    @c_2("showRewardedVideo")
    ShowRewardedVideo,

    @c_2("isRewardedVideoReady")
    IsRewardedVideoReady,

    @c_2("showInterstitial")
    ShowInterstitial,

    @c_2("showBanner")
    ShowBanner,

    @c_2("hideBanner")
    HideBanner
}
