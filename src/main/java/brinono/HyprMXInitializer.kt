/*
 * Forwards SDK initialization to the given HyprMXIf, wrapping the Kotlin callback in m0_2; the
 * defaults variant passes every argument through unchanged.
 */
package brinono

import android.content.Context
import com.hyprmx.android.sdk.core.HyprMXIf
import com.hyprmx.android.sdk.core.m0_2

object HyprMXInitializer {

    fun initialize(hmxi: HyprMXIf, context: Context, distributorId: String, listener: (Any?) -> Unit) {
        hmxi.initialize(context, distributorId, m0_2(listener))
    }

    fun initializeWithDefaults(hmxi: HyprMXIf, context: Context, distributorId: String, listener: (Any?) -> Unit) {
        initialize(hmxi, context, distributorId, listener)
    }
}
