// Stand-in for media3's DefaultMediaSourceFactory: keeps the data source factory it is given.
package androidx.media3.exoplayer.source

import android.content.Context
import androidx.media3.datasource.DataSource

class DefaultMediaSourceFactory(val context: Context) {
    var dataSourceFactory: DataSource.Factory? = null
        private set

    fun setDataSourceFactory(factory: DataSource.Factory) = apply { dataSourceFactory = factory }
}
