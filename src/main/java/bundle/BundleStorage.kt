/*
 * Resolves the bundle's paths: contentReferences names the shipped zips by id, and getContentPath
 * turns an asset into a cache file that ZipFile can open. The extract directory and the bundle
 * path are the same folder.
 */
package bundle

import android.content.Context
import java.io.File

/**
 * Where the game bundle lives: its content zips ship in the assets folder "bundle" and are
 * extracted into "bundle" in the files dir, from which the game screen loads index.html.
 */
class BundleStorage(private val context: Context) {

    fun getExtractDirectory(): String = File(context.filesDir, CONTENT_FOLDER).path

    fun getBundlePath(): String = getExtractDirectory()

    /** Ids of the shipped content zips (their names without ".zip"). */
    fun contentReferences(): List<String> =
        context.assets.list(CONTENT_FOLDER).orEmpty().filter { it.endsWith(".zip") }.map { it.removeSuffix(".zip") }

    /** Path of a content zip, copied out of the assets so it can be opened as a file. */
    fun getContentPath(contentId: String): String {
        // Each call copies the zip again, replacing an earlier copy with the same id.
        val zip = File(context.cacheDir, "$contentId.zip")
        context.assets.open("$CONTENT_FOLDER/$contentId.zip").use { input ->
            zip.outputStream().use { input.copyTo(it) }
        }
        return zip.path
    }

    /** Deletes the directory and all in it, then calls onCleared. */
    fun clearContent(directory: File, onCleared: () -> Unit) {
        directory.deleteRecursively()
        // Called regardless of the result of deleteRecursively.
        onCleared()
    }

    private companion object {
        const val CONTENT_FOLDER = "bundle"
    }
}
