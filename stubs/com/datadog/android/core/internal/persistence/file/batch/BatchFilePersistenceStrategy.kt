// Stand-in for the log service's (Datadog) batch file storage: its writer is built by createWriter on first
// use, from the orchestrator's batch files, the serializer and the decoration.
package com.datadog.android.core.internal.persistence.file.batch

import com.datadog.android.core.internal.persistence.file.FileOrchestrator
import com.datadog.android.log.Logger
import com.datadog.android.core.internal.persistence.DataStorage
import com.datadog.android.core.internal.persistence.DataWriter
import com.datadog.android.core.internal.persistence.FileHandler
import com.datadog.android.core.internal.persistence.PayloadDecoration
import com.datadog.android.core.internal.persistence.Serializer
import java.util.concurrent.ExecutorService

abstract class BatchFilePersistenceStrategy<T>(
    private val fileOrchestrator: FileOrchestrator,
    private val executorService: ExecutorService,
    private val serializer: Serializer<T>,
    private val payloadDecoration: PayloadDecoration,
    private val internalLogger: Logger,
) : DataStorage<T> {

    override val writer: DataWriter<T> by lazy {
        createWriter(fileOrchestrator, executorService, serializer, payloadDecoration, internalLogger)
    }

    protected abstract fun createWriter(
        fileOrchestrator: FileOrchestrator,
        executorService: ExecutorService,
        serializer: Serializer<T>,
        payloadDecoration: PayloadDecoration,
        internalLogger: Logger
    ): DataWriter<T>

    protected val fileHandler = FileHandler()
}
