// Stand-in for media3's DefaultMediaSourceFactory (the player stand-in reads no media data).
package androidx.media3.exoplayer.source

import android.content.Context
import androidx.media3.datasource.DataSource

/**
 * setDataSourceFactory ignores its factory; media3's uses it to load media.
 */
class DefaultMediaSourceFactory(context: Context) {
    fun setDataSourceFactory(factory: DataSource.Factory) = this
}
