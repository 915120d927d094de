/*
 * Checks that values added through the DSL keep their order and duplicates after a round trip
 * through the message's serialized bytes.
 */
package unnamed

import com.google.protobuf.ByteString
import org.junit.Assert.assertEquals
import org.junit.Test
import unnamed.ByteStringStoreOuterClass.ByteStringStore

class ByteStringStoreDslTest {

    @Test
    fun buildKeepsValuesInOrderWithDuplicates() {
        val dsl = ByteStringStoreDsl.create(ByteStringStore.newBuilder())
        listOf("a", "b", "a").forEach { dsl.addValue(ByteString.copyFromUtf8(it)) }

        // Parsing the bytes back checks the serialized form, not just the builder's state.
        val store = ByteStringStore.parseFrom(dsl.build().toByteArray())

        assertEquals(listOf("a", "b", "a"), store.valueList.map { it.toStringUtf8() })
    }
}
