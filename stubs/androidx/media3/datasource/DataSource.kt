// Stand-in for media3's DataSource: a factory of readers for a URI (HTTP or a local file).
package androidx.media3.datasource

import android.net.Uri
import java.io.InputStream
import java.net.URL

/**
 * media3's open takes a DataSpec and returns a length, not a stream.
 */
interface DataSource {
    fun open(uri: Uri): InputStream

    fun interface Factory {
        fun createDataSource(): DataSource
    }

    class Default : DataSource {
        override fun open(uri: Uri): InputStream = URL(uri.toString()).openStream()
    }
}
