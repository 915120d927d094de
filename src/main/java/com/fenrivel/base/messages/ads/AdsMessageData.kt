package com.fenrivel.base.messages.ads

import f5.c_2

/**
 * Payload read from the first element of the bridge args.
 */
data class AdsMessageData(
    @c_2("action") val action: EAdsBridgeAction,
    @c_2("args") val args: AdsMessageArgsData
)
