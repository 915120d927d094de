// Stand-in for the log service's (Datadog) writer that hands each write to a background executor.
package com.datadog.android.core.internal.persistence.file.advanced

import com.datadog.android.log.Logger
import com.datadog.android.core.internal.persistence.DataWriter
import java.util.concurrent.ExecutorService

class ScheduledWriter<T>(
    private val delegate: DataWriter<T>,
    private val executorService: ExecutorService,
    private val internalLogger: Logger,
) : DataWriter<T> {
    override fun write(element: T) {
        executorService.submit {
            try {
                delegate.write(element)
            } catch (e: Exception) {
                internalLogger.log(android.util.Log.ERROR, "Write failed", e)
            }
        }
    }
}
