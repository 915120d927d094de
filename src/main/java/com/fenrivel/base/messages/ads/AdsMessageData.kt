/*
 * The top-level bridge message: Gson reads the action name and its args object.
 */
package com.fenrivel.base.messages.ads

import com.google.gson.annotations.SerializedName

data class AdsMessageData(
    @SerializedName("action") val action: EAdsBridgeAction,
    @SerializedName("args") val args: AdsMessageArgsData
)
