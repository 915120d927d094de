// Stand-in for the log service's (Datadog) file orchestrator: hands out the file to write to.
package com.datadog.android.core.internal.persistence.file

import java.io.File

interface FileOrchestrator {
    /** The batch file to append to, or null when nothing may be written. */
    fun getWritableFile(): File?
}
