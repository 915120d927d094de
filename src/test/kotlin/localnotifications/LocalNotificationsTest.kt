/*
 * Sends LocalNotifications messages straight to UIActivity.exec and inspects what the shadow
 * notification manager holds. Advancing Robolectric's main looper makes scheduled time pass.
 * posted keys the notifications by their text, so a test can look one up or compare the set of
 * texts shown. tapIntent reads the intent saved inside a notification's content PendingIntent.
 */
package localnotifications

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.fenrivel.base.activities.UIActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LocalNotificationsTest {

    private val activity = Robolectric.buildActivity(UIActivity::class.java).setup().get()

    /**
     * Wraps one message in a JSON array and always uses the callback id n.
     */
    private fun send(message: String) = activity.exec("LocalNotifications", "", "n", "[$message]")

    private fun posted(): Map<String?, Notification> =
        shadowOf(activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .allNotifications.associateBy { it.extras.getString(Notification.EXTRA_TEXT) }

    private fun tapIntent(notification: Notification): Intent = shadowOf(notification.contentIntent).savedIntent

    @Test
    fun scheduledNotificationsPostWhenTheirTimeComes() {
        send("""{"action":"schedule","args":{"id":"7","showAfterMilliseconds":1000,"text":"Bonus ready","title":"Bonus","forwardTo":"shop","data":{"item":3}}}""")
        send("""{"action":"schedule","args":{"id":"8","showAfterMilliseconds":5000,"text":"Come back"}}""")
        // 999 ms is still short of the 1000 ms delay, so nothing is posted. Advancing 5 s more
        // passes both the 1000 and the 5000 ms delays.
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS)
        assertEquals(0, posted().size)
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        val bonus = posted().getValue("Bonus ready")
        assertEquals("Bonus", bonus.extras.getString(Notification.EXTRA_TITLE))
        // forwardTo and data travel in the tap intent, with data as a JSON string. When they
        // aren't given they are absent, and so is the title.
        assertEquals("shop", tapIntent(bonus).getStringExtra("forwardTo"))
        assertEquals("""{"item":3}""", tapIntent(bonus).getStringExtra("data"))
        val plain = posted().getValue("Come back")
        assertNull(plain.extras.getString(Notification.EXTRA_TITLE))
        assertNull(tapIntent(plain).getStringExtra("forwardTo"))
        assertNull(tapIntent(plain).getStringExtra("data"))
    }

    @Test
    fun cancelledIdNeverPostsAndItsShownNotificationGoesAlone() {
        send("""{"action":"schedule","args":{"id":"a","showAfterMilliseconds":1000,"text":"first"}}""")
        send("""{"action":"schedule","args":{"id":"b","showAfterMilliseconds":1000,"text":"second"}}""")
        // Cancelling "a" before it is due means it never posts, while "b" still posts at its time.
        send("""{"action":"cancel","args":{"id":"a"}}""")
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(setOf("second"), posted().keys)

        send("""{"action":"schedule","args":{"id":"c","showAfterMilliseconds":1000,"text":"third"}}""")
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // Cancelling "b" after it has shown removes only that notification, and "c" stays.
        send("""{"action":"cancel","args":{"id":"b"}}""")
        ShadowLooper.idleMainLooper()
        assertEquals(setOf("third"), posted().keys)
    }
}
