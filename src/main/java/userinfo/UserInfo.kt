/*
 * Holds a user with an optional id, name and email plus arbitrary extra properties, and converts
 * it to and from Gson JSON trees. parse reads the three reserved keys as strings and keeps every
 * other top-level entry as extras, while toJsonObject writes the non-null reserved fields and
 * converts each extra value through GsonValueConverter. Equality and hashing cover all four
 * fields.
 */
package userinfo

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import jsonconversion.GsonValueConverter

class UserInfo(
    val id: String? = null,
    val name: String? = null,
    val email: String? = null,
    val additionalProperties: Map<String, Any> = mapOf()
) {

    companion object UserInfoFactory {
        /**
         * These are the keys taken by the named fields, and both parse and toJsonObject check
         * against them so that extras never duplicate them.
         */
        private val reservedKeys: Array<String> = arrayOf("id", "name", "email")

        fun getReservedKeys(): Array<String> = reservedKeys

        /**
         * Parses a serialized JSON object; keys other than id, name and email
         * are kept in additionalProperties.
         */
        fun parse(serializedObject: String): UserInfo {
            try {
                val jsonElement: JsonElement = JsonParser.parseString(serializedObject)
                // asJsonObject throws IllegalStateException for a top level that is not an object,
                // such as an array, and the catch below rethrows it as JsonParseException.
                val jsonObject: JsonObject = jsonElement.asJsonObject

                val id = jsonObject.get("id")?.asString
                val name = jsonObject.get("name")?.asString
                val email = jsonObject.get("email")?.asString
                val additionalProperties = mutableMapOf<String, Any>()

                jsonObject.entrySet().forEach { (key, value) ->
                    if (key !in getReservedKeys()) {
                        // Values stay as JsonElement instances, e.g. {"age":3} stores a
                        // JsonPrimitive under "age", not an Int.
                        additionalProperties[key] = value
                    }
                }

                return UserInfo(id, name, email, additionalProperties)
            } catch (ex: IllegalStateException) {
                throw JsonParseException(ex.message)
            } catch (ex: NumberFormatException) {
                throw JsonParseException(ex.message)
            }
        }
    }

    fun toJsonObject(): JsonElement {
        val json = JsonObject()

        if (id != null) {
            json.addProperty("id", id)
        }
        if (name != null) {
            json.addProperty("name", name)
        }
        if (email != null) {
            json.addProperty("email", email)
        }
        // Reserved keys are skipped, so an extra entry can never overwrite id, name or email, even
        // when that field is null.
        additionalProperties.forEach { (key, value) ->
            if (key !in reservedKeys) {
                json.add(key, GsonValueConverter.toJsonValue(value))
            }
        }

        return json
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserInfo) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (email != other.email) return false
        if (additionalProperties != other.additionalProperties) return false

        return true
    }

    override fun hashCode(): Int {
        // In Kotlin, hashCode on null is 0, so absent fields hash as 0; e.g. all-null fields with
        // an empty map give 0.
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + email.hashCode()
        result = 31 * result + additionalProperties.hashCode()

        return result
    }

    override fun toString(): String {
        return "UserInfo(id=$id, name=$name, email=$email, additionalProperties=$additionalProperties)"
    }
}
