/*
 * Extraction starts in the constructor, so building the object runs it. extract returns true on
 * success, and the result is inverted into hasError for onResult.
 */
package bundle

import callbacks.ExtractCallback
import java.io.File
import java.util.concurrent.Executor
import java.util.zip.ZipFile

/**
 * Extracts one content zip into extractDirectory as soon as it is made, on executor (a new thread
 * when null), then reports to onResult whether it failed.
 */
class BundleExtractor(
    executor: Executor?,
    private val contentZipPath: String,
    private val extractDirectory: String,
    private val onResult: ExtractCallback
) {
    init {
        (executor ?: Executor { Thread(it).start() }).execute { onResult.onResult(!extract()) }
    }

    private fun extract(): Boolean = try {
        ZipFile(contentZipPath).use { zip ->
            for (entry in zip.entries()) {
                val target = File(extractDirectory, entry.name)
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    // A file entry can come before its directory entry, so its parent folders are
                    // created here.
                    target.parentFile?.mkdirs()
                    zip.getInputStream(entry).use { input -> target.outputStream().use { input.copyTo(it) } }
                }
            }
        }
        true
    } catch (e: Exception) {
        false
    }
}
