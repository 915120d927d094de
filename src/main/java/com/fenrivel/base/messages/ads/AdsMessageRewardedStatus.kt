/*
 * Reply body serialized as {"reward": value} once a rewarded video closes.
 */
package com.fenrivel.base.messages.ads

import com.google.gson.annotations.SerializedName

data class AdsMessageRewardedStatus(@SerializedName("reward") val reward: Boolean)
