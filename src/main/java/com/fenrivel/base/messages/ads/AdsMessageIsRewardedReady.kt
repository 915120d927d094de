/*
 * Reply body serialized as {"ready": true or false} for rewarded-video readiness checks.
 */
package com.fenrivel.base.messages.ads

import com.google.gson.annotations.SerializedName

data class AdsMessageIsRewardedReady(@SerializedName("ready") val ready: Boolean)
