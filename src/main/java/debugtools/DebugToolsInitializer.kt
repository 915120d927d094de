/*
 * Shows or removes a persistent, low-importance notification depending on whether the app was
 * built debuggable; tapping it starts the debug screen, which is named by its class. initialize
 * must run first so that the channel exists, and update can then be called again to refresh or
 * remove the notification.
 */
package debugtools

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import com.fenrivel.base.R

/**
 * The debug tools of a debuggable build: an ongoing notification that opens the debug screen
 * (DebugViewActivity). A release build shows none.
 */
class DebugToolsInitializer(private val context: Context) {

    private val manager = context.getSystemService(NotificationManager::class.java)
    /**
     * Read once from the application flags at construction, so the debuggable state is fixed for
     * the object's life.
     */
    private val debuggable = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    /** Shows the notification in a debuggable build, removes it otherwise. */
    fun update() {
        // Cancelling the fixed id removes any notification shown earlier and does nothing if there
        // is none.
        if (!debuggable) return manager.cancel(NOTIFICATION_ID)
        // Because the activity is named by a string, it resolves only if that class is in the
        // package; NEW_TASK is needed to start it from outside an activity.
        val intent = Intent().setClassName(context, "com.fenrivel.base.activities.DebugViewActivity")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val notification = Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.company_logo)
            .setContentTitle("Debug tools")
            .setContentText("Open the configuration and the debug log")
            .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE))
            .setOngoing(true)
            .build()
        manager.notify(NOTIFICATION_ID, notification)
    }

    /** Creates the debug tools' notification channel, then shows the notification. */
    fun initialize() {
        if (debuggable) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Debug tools", NotificationManager.IMPORTANCE_LOW))
        }
        update()
    }

    private companion object {
        const val CHANNEL_ID = "debug_tools"
        const val NOTIFICATION_ID = 4242
    }
}
