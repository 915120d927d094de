/*
 * Recursively converts nested maps and iterables into Gson trees, keeping existing JsonElements as
 * they are and turning any unknown value into its string form.
 */
package jsonconversion

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/**
 * Turns a plain value (string, number, boolean, map, list, JSON element or null)
 * into a Gson element; any other value becomes its string form.
 */
object GsonValueConverter {

    fun toJsonValue(value: Any?): JsonElement = when (value) {
        null -> JsonNull.INSTANCE
        is JsonElement -> value
        is String -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is Map<*, *> -> JsonObject().apply {
            // Keys become strings through toString, so a null key becomes "null", and keys with
            // the same string form overwrite each other, the later one winning.
            value.forEach { (k, v) -> add(k.toString(), toJsonValue(v)) }
        }
        is Iterable<*> -> JsonArray().apply { value.forEach { add(toJsonValue(it)) } }
        else -> JsonPrimitive(value.toString())
    }
}
