/*
 * Waits for a preloaded video file to finish downloading and falls back to the next candidate file
 * when a download fails. The result, the downloaded file's URI or null if no candidate is left,
 * goes into the CompletableDeferred. On failure the listener unregisters and takes the next file
 * from owner.sortedMediaFiles into owner.currentMediaFile. A new listener with its own deferred
 * then watches that file, and the outer deferred completes with whatever that inner chain yields.
 */
package com.eltetor.mobileadssdk.internal

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadHelper
import app.logging.SdkLogger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PreloadDownloadListener(private val owner: app.vast.VideoPreloader, private val item: app.vast.VastMediaFile, private val deferred: kotlinx.coroutines.CompletableDeferred<android.net.Uri?>) : app.vast.VideoDownloadManager.DownloadStateListener {
    override fun onDownloadChanged() {
        val manager = owner.videoCache
        val download = manager.downloads[item.uri!!]
        // Every change in the manager calls this, so it acts only once this item's download has
        // completed, then unregisters and completes the deferred with the item's uri.
        if (download?.state == Download.STATE_COMPLETED) {
            manager.listeners.remove(this)
            CoroutineScope(owner.dispatcher).launch {
                deferred.complete(item.uri)
            }
        }
    }

    override fun onError(e: Exception) {
        SdkLogger.warn(
            tag = "BMAS",
            message = ErrorMessage.COULD_NOT_DOWNLOAD_VIDEO.format(item.url),
            tr = e
        )
        val manager = owner.videoCache
        manager.listeners.remove(this)
        // Each failure consumes one candidate. When the list is empty, currentMediaFile becomes
        // null, downloadedUri is null and the deferred completes with null.
        owner.currentMediaFile = owner.sortedMediaFiles.removeFirstOrNull()
        CoroutineScope(owner.dispatcher).launch {
            val downloadedUri = owner.currentMediaFile?.let { item ->
                withContext(owner.dispatcher) {
                    val manager = owner.videoCache
                    val download = manager.downloads[item.uri!!]
                    // If the fallback file is already cached, its uri is used at once and no new
                    // download or listener is set up.
                    if (download?.state == Download.STATE_COMPLETED) {
                        return@withContext item.uri
                    }
                    val deferred = CompletableDeferred<Uri?>()
                    owner.currentMediaFile?.let { item ->
                        val listener = PreloadDownloadListener(owner, item, deferred)
                        manager.listeners.add(listener)

                        val mediaItem = MediaItem.fromUri(item.uri!!)
                        SdkLogger.debug("BMAS", "Downloading video ${item.url}")
                        manager.apply {
                            val currentDownload = downloads[mediaItem.localConfiguration?.uri]
                            // A new download is prepared only when none exists for this uri or the
                            // earlier one failed. Otherwise the registered listener waits on the
                            // download already in progress. prepare is given the manager as its
                            // callback.
                            if (
                                currentDownload == null ||
                                currentDownload.state == Download.STATE_FAILED
                            ) {
                                DownloadHelper.forMediaItem(
                                    EltetorMobileAdsInternal.applicationContext,
                                    mediaItem,
                                    DefaultRenderersFactory(EltetorMobileAdsInternal.applicationContext),
                                    dataSourceFactory
                                ).also {
                                    helper = it
                                    it?.prepare(manager)
                                }
                            }
                        }
                    }
                    return@withContext deferred.await()
                }
            }
            // The outer deferred completes only after the inner deferred resolves, so a chain of
            // fallbacks ends in one result.
            deferred.complete(downloadedUri)
        }
    }
}
