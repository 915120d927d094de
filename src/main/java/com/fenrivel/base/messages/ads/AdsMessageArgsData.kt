/*
 * Carries the optional id and tag read from a bridge message's args object.
 */
package com.fenrivel.base.messages.ads

import com.google.gson.annotations.SerializedName

data class AdsMessageArgsData(
    @SerializedName("id") val id: String? = "video_bonus_popup",
    @SerializedName("tag") val tag: String? = ""
)
