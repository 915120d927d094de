// Stand-in for media3's Download: a request and its state.
package androidx.media3.exoplayer.offline

/**
 * Carries no progress, byte count or failure reason, unlike media3's Download.
 */
class Download(val request: DownloadRequest, val state: Int) {
    companion object {
        const val STATE_DOWNLOADING = 2
        const val STATE_COMPLETED = 3
        const val STATE_FAILED = 4
    }
}
