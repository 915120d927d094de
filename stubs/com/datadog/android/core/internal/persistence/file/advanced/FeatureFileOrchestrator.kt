// Stand-in for the log service's (Datadog) consent-aware file orchestrator: a batch folder per
// feature, written only while consent is granted; a batch file is used until it is full.
package com.datadog.android.core.internal.persistence.file.advanced

import android.content.Context
import com.datadog.android.core.internal.persistence.file.FileOrchestrator
import com.datadog.android.log.Logger
import com.datadog.android.core.internal.privacy.ConsentProvider
import java.io.File
import java.util.concurrent.ExecutorService

class FeatureFileOrchestrator(
    private val consentProvider: ConsentProvider,
    context: Context,
    featureName: String,
    executorService: ExecutorService,
    private val internalLogger: Logger,
) : FileOrchestrator {
    private val folder = File(context.filesDir, "dd-$featureName")

    override fun getWritableFile(): File? {
        // Any consent but granted drops the event here, where the SDK keeps events awaiting
        // consent in a separate pending folder.
        if (!consentProvider.granted) {
            internalLogger.log(android.util.Log.INFO, "No consent: ${folder.name} event dropped")
            return null
        }
        folder.mkdirs()
        val last = folder.listFiles()?.maxByOrNull { it.name }
        return if (last != null && last.length() < MAX_BATCH_SIZE) last
        else File(folder, System.currentTimeMillis().toString())
    }

    private companion object {
        const val MAX_BATCH_SIZE = 512 * 1024
    }
}
