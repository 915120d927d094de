package localnotifications

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LocalNotificationSchedulerTest {

    private val context = RuntimeEnvironment.getApplication()
    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun posted() = shadowOf(manager).allNotifications

    @Test
    fun postsScheduledNotificationsWithTheirTapTargets() {
        LocalNotificationScheduler.schedule(context, 1000, "Bonus", "Claim it", "1", "shop", JSONObject("{\"k\":1}"))
        LocalNotificationScheduler.schedule(context, 5000, null, "Come back", "2", null, null)
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS)
        assertEquals(0, posted().size)
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        val texts = posted().map { it.extras.getString(Notification.EXTRA_TITLE) to it.extras.getString(Notification.EXTRA_TEXT) }
        assertEquals(setOf("Bonus" to "Claim it", null to "Come back"), texts.toSet())
        val tap = { n: Notification -> shadowOf(n.contentIntent).savedIntent }
        val first = tap(posted().first { it.extras.getString(Notification.EXTRA_TEXT) == "Claim it" })
        assertEquals("shop", first.getStringExtra("forwardTo"))
        assertEquals("{\"k\":1}", first.getStringExtra("data"))
        val second = tap(posted().first { it.extras.getString(Notification.EXTRA_TEXT) == "Come back" })
        assertNull(second.getStringExtra("forwardTo"))
        assertNull(second.getStringExtra("data"))
    }

    @Test
    fun cancelledIdNeverPosts() {
        LocalNotificationScheduler.schedule(context, 1000, "A", "a", "a", null, null)
        LocalNotificationScheduler.schedule(context, 1000, "B", "b", "b", null, null)
        LocalNotificationScheduler.cancelNotifications(context, "a")
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(listOf("b"), posted().map { it.extras.getString(Notification.EXTRA_TEXT) })
    }
}
