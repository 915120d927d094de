// Stand-in for the log service's (Datadog) batch file writer: appends each serialized event to the
// orchestrator's batch file and keeps the last view event (type "view") in its own file.
package com.datadog.android.rum.internal.domain

import com.datadog.android.core.internal.persistence.file.FileOrchestrator
import com.google.gson.JsonParser
import com.datadog.android.log.Logger
import com.datadog.android.core.internal.persistence.DataWriter
import com.datadog.android.core.internal.persistence.FileHandler
import com.datadog.android.core.internal.persistence.PayloadDecoration
import com.datadog.android.core.internal.persistence.Serializer
import java.io.File

class RumDataWriter<T>(
    private val fileOrchestrator: FileOrchestrator,
    private val serializer: Serializer<T>,
    private val payloadDecoration: PayloadDecoration,
    private val handler: FileHandler,
    private val internalLogger: Logger,
    private val lastViewEventFile: File,
) : DataWriter<T> {

    @Synchronized
    override fun write(element: T) {
        val event = serializer.serialize(element) ?: return
        val file = fileOrchestrator.getWritableFile() ?: return
        val separator = if (file.length() > 0) payloadDecoration.separator else ""
        handler.writeData(file, (separator + event).toByteArray(), append = true)
        val type = runCatching { JsonParser.parseString(event).asJsonObject.get("type")?.asString }
        if (type.getOrNull() == "view") {
            handler.writeData(lastViewEventFile, event.toByteArray(), append = false)
        }
    }
}
