package localnotifications

import android.app.NotificationManager
import android.content.Context
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.fenrivel.utils.notifications.OneTimeScheduleWorker
import org.json.JSONObject
import java.util.concurrent.TimeUnit

object LocalNotificationScheduler {

    /**
     * Work is tagged with the notification id, so this cancels every request scheduled under it,
     * and the shown notification of that id.
     */
    fun cancelNotifications(context: Context, id: String) {
        WorkManager.getInstance(context).cancelAllWorkByTag(id)
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Shown notifications are tagged with the id and numbered by it when it is numeric, else 0.
        notificationManager.cancel(id, id.toIntOrNull() ?: 0)
    }


    /**
     * Title is always stored, even when null; forward target and data keys appear only when set.
     */
    private fun buildInputData(
        title: String?,
        body: String,
        id: String,
        forwardTo: String?,
        data: JSONObject?
    ) = Data.Builder()
        .putString("NOTIFICATION_TITLE", title)
        .putString("NOTIFICATION_BODY", body)
        .putString("NOTIFICATION_ID", id).apply {
            forwardTo?.let { putString("NOTIFICATION_FORWARD_TO", it) }
            // Work Data holds only primitives and strings, so the JSON is stored as text.
            data?.let { putString("NOTIFICATION_DATA", it.toString()) }
        }
        .build()

    fun schedule(
        context: Context,
        delayMillis: Long,
        title: String?,
        body: String,
        id: String,
        forwardTo: String?,
        data: JSONObject?
    ) {
        // Each call enqueues a new request, so two calls with one id give two requests under one
        // tag.
        val workRequest = OneTimeWorkRequestBuilder<OneTimeScheduleWorker>()
            .apply { setInitialDelay(delayMillis, TimeUnit.MILLISECONDS) }
            .addTag(id)
            .apply { setInputData(buildInputData(title, body, id, forwardTo, data)) }
            .build()

        WorkManager.getInstance(context).enqueue(workRequest)
    }
}
