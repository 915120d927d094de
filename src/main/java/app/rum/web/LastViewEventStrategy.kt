package app.rum.web

import com.datadog.android.core.internal.persistence.DataWriter
import com.datadog.android.core.internal.persistence.PayloadDecoration
import com.datadog.android.core.internal.persistence.Serializer
import com.datadog.android.core.internal.privacy.ConsentProvider
import com.datadog.android.log.Logger
import android.content.Context
import com.datadog.android.core.internal.persistence.file.FileOrchestrator
import com.datadog.android.core.internal.persistence.file.advanced.FeatureFileOrchestrator
import com.datadog.android.core.internal.persistence.file.advanced.ScheduledWriter
import com.datadog.android.core.internal.persistence.file.batch.BatchFilePersistenceStrategy
import com.datadog.android.rum.internal.domain.event.RumEventSerializer
import com.datadog.android.rum.internal.domain.RumDataWriter
import java.io.File
import java.util.concurrent.ExecutorService

/**
 * Batch file persistence for web RUM events whose writer also receives the last view event file.
 */
internal class LastViewEventStrategy(
    consentProvider: ConsentProvider,
    context: Context,
    executorService: ExecutorService,
    internalLogger: Logger,
    private val lastViewEventFile: File
) : BatchFilePersistenceStrategy<Any>(
    FeatureFileOrchestrator(
        consentProvider = consentProvider,
        context = context,
        featureName = "web-rum",
        executorService = executorService,
        internalLogger = internalLogger
    ),
    executorService,
    RumEventSerializer(),
    PayloadDecoration.NEW_LINE_DECORATION,
    internalLogger
) {
    /**
     * Replaces the default writer with a RumDataWriter that also receives lastViewEventFile.
     * All other arguments pass through unchanged.
     */
    override fun createWriter(
        fileOrchestrator: FileOrchestrator,
        executorService: ExecutorService,
        serializer: Serializer<Any>,
        payloadDecoration: PayloadDecoration,
        internalLogger: Logger
    ): DataWriter<Any> {
        val fileWriter = RumDataWriter(
            fileOrchestrator, serializer, payloadDecoration, fileHandler, internalLogger,
            lastViewEventFile
        )
        // Callers receive the ScheduledWriter wrapper built with the same executor and logger, not
        // the file writer itself.
        return ScheduledWriter(fileWriter, executorService, internalLogger)
    }
}
