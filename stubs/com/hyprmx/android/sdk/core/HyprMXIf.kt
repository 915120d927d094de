// Stand-in for the HyprMX ad SDK's entry point (HyprMXIf) and its initialization listener wrapper
// (m0_2): initialize keeps the distributor id and reports to the listener whether it got one. It
// contacts no ad server.
package com.hyprmx.android.sdk.core

import android.content.Context

class HyprMXIf {
    var distributorId: String? = null
        private set

    fun initialize(context: Context, distributorId: String, listener: m0_2) {
        this.distributorId = distributorId
        listener.a(distributorId.isNotEmpty())
    }
}

class m0_2(private val listener: (Any?) -> Unit) {
    fun a(initialized: Boolean) = listener(initialized)
}
