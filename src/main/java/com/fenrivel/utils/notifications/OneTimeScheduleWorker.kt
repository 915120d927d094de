/*
 * WorkManager job that builds one local notification from its input data (id, title, body, forward
 * target and payload) and posts it, then always reports success. The tap intent relaunches the
 * initial activity and carries the target and payload as extras. The id is used twice: its hash is
 * the PendingIntent request code, and the id itself is the tag the notification is posted under.
 */
package com.fenrivel.utils.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.fenrivel.base.R
import com.fenrivel.base.activities.InitialActivity

/**
 * Posts the scheduled local notification; a tap opens the app with the forward target and data
 * as the extras DeepLinkCommand reads.
 */
class OneTimeScheduleWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        // A missing id becomes the empty string, which still serves as a tag and request code.
        val id = inputData.getString("NOTIFICATION_ID") ?: ""
        val intent = Intent(applicationContext, InitialActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra("forwardTo", inputData.getString("NOTIFICATION_FORWARD_TO"))
            .putExtra("data", inputData.getString("NOTIFICATION_DATA"))
        // Hashing the id normally gives each id its own pending intent, and FLAG_UPDATE_CURRENT
        // refreshes the extras of one already made for the same id.
        val tap = PendingIntent.getActivity(
            applicationContext, id.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val manager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // From Android O a notification needs a channel, and creating an existing channel again
        // only updates it, so this runs on every job.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = applicationContext.getString(R.string.notification_channel_name)
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT)
            )
            Notification.Builder(applicationContext, CHANNEL_ID)
        } else {
            // Builders before O take no channel; this constructor is deprecated, hence the
            // suppression.
            @Suppress("DEPRECATION") Notification.Builder(applicationContext)
        }
        val notification = builder
            .setSmallIcon(applicationContext.applicationInfo.icon)
            .setContentTitle(inputData.getString("NOTIFICATION_TITLE"))
            .setContentText(inputData.getString("NOTIFICATION_BODY"))
            .setContentIntent(tap)
            .setAutoCancel(true)
            .build()
        // Tagged with the id, numbered by it when numeric, as cancelNotifications cancels it.
        manager.notify(id, id.toIntOrNull() ?: 0, notification)
        return Result.success()
    }

    companion object {
        /**
         * The one channel that every notification from this worker is posted on.
         */
        private const val CHANNEL_ID = "local_notifications"
    }
}
