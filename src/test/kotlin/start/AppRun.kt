/*
 * Shared helpers for the start-up tests. They launch the launcher activity, pump the main looper
 * until a condition holds, take screenshots, and read or reset the process-wide state that would
 * otherwise carry over from one test into the next.
 */
package start

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.fenrivel.base.activities.InitialActivity
import com.fenrivel.utils.environment.LaunchParameters
import com.fenrivel.utils.helpers.ConnectivityHelper
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.time.Duration

/** Launches the launcher activity as the system does. */
fun launchApp(intent: Intent = Intent(Intent.ACTION_MAIN)) =
    Robolectric.buildActivity(InitialActivity::class.java, intent).setup()

/** Runs the main looper in 50 ms steps, letting background work go on, until done (false after 30 s). */
fun runUntil(done: () -> Boolean): Boolean {
    // A wall-clock limit; each round advances the looper clock by 50 ms and sleeps 2 ms so other
    // threads can post their results.
    val end = System.currentTimeMillis() + 30_000
    // The condition is checked before any idling, so one that is already true returns at once
    // without advancing the clock.
    while (!done()) {
        if (System.currentTimeMillis() > end) return false
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(2)
    }
    return true
}

/** Runs the main looper as runUntil does until value gives non-null, and returns it. */
fun <T> await(value: () -> T?): T {
    var result: T? = null
    // The value from the last check is kept, so it is not computed again; on timeout check throws
    // IllegalStateException with the message timed out.
    check(runUntil { value().also { result = it } != null }) { "timed out" }
    return result!!
}

/** Saves a picture of view as a PNG file. */
fun screenshot(view: View, file: File) {
    // The view must already be laid out, as a zero width or height makes createBitmap throw.
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}

/** The activity that activity has started, if any. */
fun startedBy(activity: Activity): Intent? = shadowOf(activity).peekNextStartedActivity()

/** Puts the process-wide state the app keeps back to a fresh start's. */
fun resetAppState() {
    ConnectivityHelper.getInstance().setEnabled(false)
    LaunchParameters.clear()
    AppUpdateManagerFactory.create(RuntimeEnvironment.getApplication())
        .offer(AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE, InstallStatus.UNKNOWN, 0, emptySet()))
    // Clears properties the tests set, such as remoteconfig.app_version in StartApp's runs, so
    // their values do not carry over.
    listOf("remoteconfig.app_version", "facebook.deferredAppLink").forEach(System::clearProperty)
}

/** The alert dialog showing now, if any. */
fun shownDialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }

/** Clicks a button of the dialog showing now. */
fun clickDialogButton(which: Int) {
    // Throws NullPointerException when no dialog is showing; the idle afterwards runs what the
    // click posted.
    shownDialog()!!.getButton(which).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
