/*
 * Turns an ad unit id into a readable label for log lines by comparing it with the ids
 * ConnectivityHelper currently holds.
 */
package com.fenrivel.base.messages.ads

import com.fenrivel.utils.helpers.ConnectivityHelper

fun String.toPlacementLabel(): String =
    when (this) {
        ConnectivityHelper.getInstance().adBannerNewId -> "NEW BANNER"
        ConnectivityHelper.getInstance().adBannerOldId -> "OLD BANNER"
        ConnectivityHelper.getInstance().adInterstitialNewId -> "NEW INTERSTITIAL"
        ConnectivityHelper.getInstance().adInterstitialOldId -> "OLD INTERSTITIAL"
        // A string matching none of these five ids falls through to the OLD REWARDED VIDEO label.
        ConnectivityHelper.getInstance().adRewardedVideoNewId -> "NEW REWARDED VIDEO"
        else -> "OLD REWARDED VIDEO"
    }
