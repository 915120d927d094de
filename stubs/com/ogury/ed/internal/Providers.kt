// Stand-in for the Ogury ad SDK's device and app value providers that feed the bidder token:
// each value is read from the given context or the device's build values.
package com.ogury.ed.internal

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build

class e2_2(val a: Context)

class j9(private val a: Context) {
    /** The app's label. */
    fun b(): String = a.applicationInfo.loadLabel(a.packageManager).toString()

    companion object a_2 {
        fun a(context: Context) = j9(context)
    }
}

class m0_2(val a: Context, val b: j9)

class pb

class k0_2(a: Context, b: pb)

enum class n8 { AD_SYNC }

/** Device values for one SDK module; a(id, provider) gives the value of field id. */
class na(val b: Context, c: n8) {
    fun a(id: Int, provider: () -> Any?): Any? = provider()
}

class i1_2(val a: e2_2, val b: m0_2, c: k0_2, val d: na)

private fun na.metrics() = b.resources.displayMetrics

@Suppress("DEPRECATION")
private fun na.network() =
    (b.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo

class ca(private val a: na) : () -> Any? {
    override fun invoke(): Any? = a.b.applicationInfo.targetSdkVersion.toString()
}

class aa(private val a: na) : () -> Any? {
    override fun invoke(): Any? = a.metrics().widthPixels.toString()
}

class da(private val a: na) : () -> Any? {
    override fun invoke(): Any? = a.metrics().heightPixels.toString()
}

class la(private val a: na) : () -> Any? {
    override fun invoke(): Any? = a.metrics().density.toString()
}

class ka(private val a: na) : () -> Any? {
    override fun invoke(): Any? = Build.VERSION.SDK_INT.toString()
}

class x9(private val a: na) : () -> Any? {
    override fun invoke(): Any? = Build.VERSION.RELEASE
}

class v9(private val a: na) : () -> Any? {
    override fun invoke(): Any? = a.network()?.typeName
}

class ba(private val a: na) : () -> Any? {
    override fun invoke(): Any? = a.network()?.isConnected
}

class y9(private val a: na) : () -> Any? {
    override fun invoke(): Any? = Build.MANUFACTURER
}

class z9(private val a: na) : () -> Any? {
    override fun invoke(): Any? = Build.MODEL
}
