// Stand-in for media3's DownloadRequest.
package androidx.media3.exoplayer.offline

import android.net.Uri

/**
 * Has no data or keySetId field, unlike media3's DownloadRequest.
 */
class DownloadRequest(
    val id: String,
    val uri: Uri,
    val mimeType: String?,
    val streamKeys: List<Any>,
    val customCacheKey: String?
)
