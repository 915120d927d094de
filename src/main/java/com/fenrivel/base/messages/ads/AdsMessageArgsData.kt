package com.fenrivel.base.messages.ads

import f5.c_2

/**
 * execute falls back to the same id, and to an empty tag, when a value is null.
 */
data class AdsMessageArgsData(
    @c_2("id") val id: String? = "video_bonus_popup",
    @c_2("tag") val tag: String? = ""
)
