/*
 * AdPosition's toString gives the lower-case value that is sent as the position property.
 */
package com.eltetor.mobileadssdk.internal

/**
 * Where a video ad plays, as the measurement's "position" property.
 */
enum class AdPosition(private val value: String) {
    STANDALONE("standalone");

    override fun toString() = value
}

/**
 * Why a view over the ad does not count against its viewability.
 */
enum class ObstructionPurpose {
    VIDEO_CONTROLS,
    CLOSE_AD,
}
