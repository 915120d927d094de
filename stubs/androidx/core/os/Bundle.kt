// Stand-in for AndroidX Core's bundleOf: a Bundle of the key/value pairs.
package androidx.core.os

import android.os.Bundle

/**
 * Only null, String and Double are accepted here; AndroidX's bundleOf also stores Int, Long,
 * Boolean, arrays, Parcelable and Serializable values.
 */
fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle = Bundle(pairs.size).apply {
    for ((key, value) in pairs) {
        when (value) {
            null, is String -> putString(key, value as String?)
            is Double -> putDouble(key, value)
            else -> throw IllegalArgumentException("Unsupported bundle value type ${value.javaClass} for \"$key\"")
        }
    }
}
