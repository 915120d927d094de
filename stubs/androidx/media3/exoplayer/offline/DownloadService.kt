// Stand-in for media3's DownloadService: a service that makes its download manager on create.
package androidx.media3.exoplayer.offline

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.media3.exoplayer.scheduler.Scheduler

/**
 * Never calls getScheduler or acts on start intents, both of which media3's service does.
 */
abstract class DownloadService(foregroundNotificationId: Int) : Service() {
    protected abstract fun getDownloadManager(): DownloadManager
    protected abstract fun getScheduler(): Scheduler?
    protected abstract fun getForegroundNotification(downloads: MutableList<Download>, notMetRequirements: Int): Notification

    override fun onCreate() {
        super.onCreate()
        getDownloadManager()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        const val FOREGROUND_NOTIFICATION_ID_NONE = 0

        @JvmStatic
        fun start(context: Context, clazz: Class<out DownloadService>) {
            context.startService(Intent(context, clazz))
        }
    }
}
