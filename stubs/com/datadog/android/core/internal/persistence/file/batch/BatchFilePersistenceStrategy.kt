// Stand-in for the log service's (Datadog) batch file storage: its writer is built by f on first
// use, from the orchestrator's batch files, the serializer and the decoration.
package com.datadog.android.core.internal.persistence.file.batch

import com.datadog.android.core.internal.persistence.file.b_2
import logs.InternalLogger
import persistence.DataStorage
import persistence.DataWriter
import persistence.FileHandler
import persistence.PayloadDecoration
import persistence.Serializer
import java.util.concurrent.ExecutorService

abstract class BatchFilePersistenceStrategy<T>(
    private val fileOrchestrator: b_2,
    private val executorService: ExecutorService,
    private val serializer: Serializer<T>,
    private val payloadDecoration: PayloadDecoration,
    private val internalLogger: InternalLogger,
) : DataStorage<T> {

    override val writer: DataWriter<T> by lazy {
        f(fileOrchestrator, executorService, serializer, payloadDecoration, internalLogger)
    }

    protected abstract fun f(
        fileOrchestrator: b_2,
        executorService: ExecutorService,
        serializer: Serializer<T>,
        payloadDecoration: PayloadDecoration,
        internalLogger: InternalLogger
    ): DataWriter<T>

    protected fun g() = FileHandler()
}
