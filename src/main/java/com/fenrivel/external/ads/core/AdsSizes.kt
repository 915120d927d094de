/*
 * Names the two banner formats a caller chooses between.
 */
package com.fenrivel.external.ads.core

/**
 * Banner sizes: SMART is the adaptive bottom banner, MREC the fixed 300x250 one.
 */
enum class AdsSizes {
    SMART,
    MREC
}
