/*
 * A media3 DownloadService that runs with no foreground notification and no scheduler, and hands
 * the framework the download manager held by DownloadManagerHolder, setting that holder up on
 * first use.
 */
package com.eltetor.mobileadssdk.player

import android.app.Notification
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadService
import androidx.media3.exoplayer.scheduler.Scheduler
import app.vast.DownloadManagerHolder

@OptIn(UnstableApi::class)
internal class EltetorDownloadService : DownloadService(
  DownloadService.FOREGROUND_NOTIFICATION_ID_NONE
) {

  override fun getForegroundNotification(
    downloads: MutableList<Download>,
    notMetRequirements: Int
  ): Notification {
    throw UnsupportedOperationException()
  }

  override fun getScheduler(): Scheduler? {
    return null
  }

  override fun getDownloadManager(): DownloadManager {
    // Holding the holder's lock keeps initialize() and the read of downloadManager together, so
    // another thread cannot see a half-set holder; the !! throws if initialize() still leaves it
    // null.
    synchronized(DownloadManagerHolder) {
      DownloadManagerHolder.initialize()
      return DownloadManagerHolder.downloadManager!!
    }
  }
}
