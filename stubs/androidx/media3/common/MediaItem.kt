// Stand-in for media3's MediaItem: an id, a URI and what a download request carries.
package androidx.media3.common

import android.net.Uri

/**
 * fromUri here takes the URI's text as the media id, while media3's fromUri leaves the id at its
 * empty default.
 */
class MediaItem(val mediaId: String, val localConfiguration: LocalConfiguration?) {
    class LocalConfiguration(val uri: Uri, val mimeType: String?, val customCacheKey: String?, val streamKeys: List<Any>)

    class Builder {
        private var mediaId = ""
        private var uri: Uri? = null
        private var customCacheKey: String? = null
        private var mimeType: String? = null
        private var streamKeys: List<Any> = emptyList()

        fun setMediaId(mediaId: String) = apply { this.mediaId = mediaId }
        fun setUri(uri: Uri?) = apply { this.uri = uri }
        fun setCustomCacheKey(key: String?) = apply { customCacheKey = key }
        fun setMimeType(mimeType: String?) = apply { this.mimeType = mimeType }
        fun setStreamKeys(streamKeys: List<Any>?) = apply { this.streamKeys = streamKeys ?: emptyList() }
        fun build() = MediaItem(mediaId, uri?.let { LocalConfiguration(it, mimeType, customCacheKey, streamKeys) })
    }

    companion object {
        @JvmStatic
        fun fromUri(uri: Uri) = Builder().setMediaId(uri.toString()).setUri(uri).build()
    }
}
