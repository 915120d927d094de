/*
 * Wraps a ByteStringStore builder: addValue appends values in order, then build returns the
 * message.
 */
package unnamed

import com.google.protobuf.ByteString
import unnamed.ByteStringStoreOuterClass.ByteStringStore

class ByteStringStoreDsl private constructor(private val builder: ByteStringStore.Builder) {

    companion object {

        fun create(builder: ByteStringStore.Builder) = ByteStringStoreDsl(builder)
    }

    fun addValue (value: ByteString) {
        builder.addValue(value)
    }

    /**
     * The builder is not reset here, so later addValue calls also appear in later builds.
     */
    fun build(): ByteStringStore {
        return builder.build()
    }
}
