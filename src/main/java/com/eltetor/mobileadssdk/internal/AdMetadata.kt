package com.eltetor.mobileadssdk.internal

/**
 * The defaults mark metadata not yet assigned: no identifier, owner hash -1, type UNDEFINED.
 */
abstract class AdMetadata {
    var identifier: String? = null
    var isActive = false
    var ownerHash = -1
    var type = AdType.UNDEFINED

    enum class AdType {
        UNDEFINED,
        INTERSTITIAL,
        REWARDED,
    }
}
