package app.rum.web

import persistence.DataWriter
import persistence.PayloadDecoration
import persistence.Serializer
import privacy.ConsentProvider
import logs.InternalLogger
import android.content.Context
import com.datadog.android.core.internal.persistence.file.advanced.e
import com.datadog.android.core.internal.persistence.file.advanced.h_2
import com.datadog.android.core.internal.persistence.file.batch.BatchFilePersistenceStrategy
import com.datadog.android.rum.internal.domain.event.b_2
import writer.PayloadFileWriter
import java.io.File
import java.util.concurrent.ExecutorService

/**
 * Batch file persistence for web RUM events whose writer also receives the last view event file.
 */
internal class LastViewEventStrategy(
    consentProvider: ConsentProvider,
    context: Context,
    executorService: ExecutorService,
    internalLogger: InternalLogger,
    private val lastViewEventFile: File
) : BatchFilePersistenceStrategy<Any>(
    e(
        consentProvider = consentProvider,
        context = context,
        featureName = "web-rum",
        executorService = executorService,
        internalLogger = internalLogger
    ),
    executorService,
    b_2(),
    PayloadDecoration.g.b(),
    internalLogger
) {
    /**
     * Replaces the default writer with a PayloadFileWriter that also receives lastViewEventFile.
     * All other arguments pass through unchanged.
     */
    override fun f(
        fileOrchestrator: com.datadog.android.core.internal.persistence.file.b_2,
        executorService: ExecutorService,
        serializer: Serializer<Any>,
        payloadDecoration: PayloadDecoration,
        internalLogger: InternalLogger
    ): DataWriter<Any> {
        val fileWriter = PayloadFileWriter(
            fileOrchestrator, serializer, payloadDecoration, g(), internalLogger,
            lastViewEventFile
        )
        // Callers receive the h_2 wrapper built with the same executor and logger, not the file
        // writer itself.
        return h_2(fileWriter, executorService, internalLogger)
    }
}
