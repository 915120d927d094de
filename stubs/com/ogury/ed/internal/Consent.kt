// Stand-in for the Ogury ad SDK's consent store: the consent values and regulation flags the host
// app set, by key.
package com.ogury.ed.internal

object a3_2 {
    val b = linkedMapOf<String, String>()

    fun a(): Map<String, String> = b.toMap()

    fun a(key: String): String? = b[key]
}
