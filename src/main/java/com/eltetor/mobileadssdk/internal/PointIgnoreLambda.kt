package com.eltetor.mobileadssdk.internal

import android.graphics.Point

/**
 * Stateless no-op touch handler, shared as a single object, for taps that need no action.
 */
internal object PointIgnoreLambda : (Point) -> Unit {

    override fun invoke(point: Point) {
        // Touch point is ignored.
    }
}
