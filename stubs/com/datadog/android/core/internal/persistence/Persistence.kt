// Stand-in for the log service's (Datadog) persistence types: storage, writer, serializer, the
// batch payload decoration and the file handler.
package com.datadog.android.core.internal.persistence

import java.io.File

interface DataWriter<T> {
    fun write(element: T)
}

interface DataStorage<T> {
    val writer: DataWriter<T>
}

interface Serializer<T> {
    fun serialize(model: T): String?
}

/** How the events of a batch are joined. */
class PayloadDecoration(val separator: String) {
    companion object {
        val NEW_LINE_DECORATION = PayloadDecoration("\n")
    }
}

class FileHandler {
    fun writeData(file: File, data: ByteArray, append: Boolean) {
        if (append) file.appendBytes(data) else file.writeBytes(data)
    }
}
