package com.fenrivel.base.messages.ads

import f5.c_2

/**
 * Sent back when a rewarded video closes.
 */
data class AdsMessageRewardedStatus(@c_2("reward") val reward: Boolean)
