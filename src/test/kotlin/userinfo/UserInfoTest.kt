/*
 * Checks UserInfo against Gson trees: parse puts id, name and email in properties and the other
 * keys in additionalProperties, toJsonObject rebuilds the same object, and a root that is not an
 * object throws JsonParseException.
 */
package userinfo

import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test

class UserInfoTest {

    @Test
    fun parseKeepsNamedPropertiesAndTheRestAndWritesThemBack() {
        val info = UserInfo.parse("""{"id":"1","name":"n","email":"e","age":3,"tags":["a"]}""")

        assertEquals(listOf("1", "n", "e"), listOf(info.id, info.name, info.email))
        assertEquals(setOf("age", "tags"), info.additionalProperties.keys)
        assertEquals(
            JsonParser.parseString("""{"id":"1","name":"n","email":"e","age":3,"tags":["a"]}"""),
            info.toJsonObject()
        )
    }

    @Test
    fun toJsonObjectDropsReservedKeysAndConvertsPlainValues() {
        val info = UserInfo(
            "1", additionalProperties = mapOf("id" to "x", "email" to "y", "m" to mapOf("k" to listOf(1, true)))
        )

        // The map's "id" and "email" never appear: id stays "1", and email, though unset, is left
        // out along with name.
        assertEquals(JsonParser.parseString("""{"id":"1","m":{"k":[1,true]}}"""), info.toJsonObject())
    }

    @Test(expected = JsonParseException::class)
    fun nonObjectRootRaisesJsonParseException() {
        UserInfo.parse("[1]")
    }
}
