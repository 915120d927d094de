package com.fenrivel.base.messages.ads

import f5.c_2

/**
 * Sent back as the result of IsRewardedVideoReady.
 */
data class AdsMessageIsRewardedReady(@c_2("ready") val ready: Boolean)
