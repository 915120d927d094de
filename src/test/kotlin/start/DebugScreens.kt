/*
 * Seeds the app log with two entries and opens the debug view by intent. It screenshots the log,
 * the log filtered by a search for Environment, the configuration page and its edit view, and then
 * the feedback screen both empty and filled in.
 */
package start

import android.content.Intent
import android.os.Looper
import android.widget.Toolbar
import androidx.appcompat.widget.SearchView
import com.fenrivel.base.R
import com.fenrivel.base.activities.DebugViewActivity
import com.fenrivel.base.activities.UserFeedbackActivity
import java.io.File
import logging.Logger2
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Opens the debug screens and the feedback screen by their intents and saves a screenshot of each under target/. */
@RunWith(org.robolectric.RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DebugScreens {
    /**
     * Idles first so pending layout and posted work are done before the decor view is drawn.
     */
    private fun shot(activity: android.app.Activity, name: String) {
        shadowOf(Looper.getMainLooper()).idle()
        screenshot(activity.window.decorView, File("target/$name.png"))
    }

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // The two entries give the log page content; only the second contains Environment, so the
        // filter below leaves one.
        Logger2.log(app, "Internet available")
        Logger2.debug(app, "Environment downloaded")
        val debug = Robolectric.buildActivity(DebugViewActivity::class.java,
            Intent().setClassName(app, DebugViewActivity::class.java.name)).setup().get()
        shot(debug, "debug-log")
        val menu = debug.findViewById<Toolbar>(R.id.debugview_appbar).menu
        menu.performIdentifierAction(R.id.searchItem, 0)
        (menu.findItem(R.id.searchItem).actionView as SearchView).setQuery("Environment", false)
        // About 400 ms of sleeps with idles between them, so filtering done off the main thread
        // can post its result.
        repeat(20) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        shot(debug, "debug-log-filtered")
        menu.performIdentifierAction(R.id.navigateItem, 0)
        shot(debug, "debug-configuration")
        debug.findViewById<android.view.View>(R.id.urlButton).performClick()
        shot(debug, "debug-edit")

        val feedback = Robolectric.buildActivity(UserFeedbackActivity::class.java,
            Intent().setClassName(app, UserFeedbackActivity::class.java.name)).setup().get()
        shot(feedback, "user-feedback-empty")
        feedback.binding.emailField.setText("player@example.com")
        feedback.binding.commentField.setText("The new level is great.")
        shot(feedback, "user-feedback")
    }
}
