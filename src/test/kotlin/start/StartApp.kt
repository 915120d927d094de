/*
 * Runs the app's start-up against a local GameApiServer: the launcher activity goes from logo to
 * splash to starting the game screen, unless a dialog shows first, in which case that dialog is
 * captured and the run stops. The game screen is built from the intent the launcher started, and
 * its page-finished callback is fired by hand. The run then waits for the loading animation to go
 * before the last screenshot. The app's log is copied out either way.
 */
package start

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import com.fenrivel.base.activities.UIActivity
import com.fenrivel.utils.helpers.AppPreferences
import gameapi.GameApiServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import com.fenrivel.base.R
import java.io.File

/**
 * Starts the app: the launcher activity, with the game API stand-in on this machine, through the
 * start-up chain to the game screen; a screenshot of each screen (or of the dialog the chain stops
 * at) and the app's log go to target/start. Remote config values come from system properties, e.g.
 * -Dremoteconfig.app_version=4.40.0.0.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val out = File("target/start").apply { deleteRecursively(); mkdirs() }

    @Test
    fun start() {
        // use closes the server on every exit from the block, including the early return when a
        // dialog shows.
        GameApiServer().use { api ->
            AppPreferences.setEnvApiUrl(api.url)
            val initial = launchApp().get()
            val background = initial.findViewById<ImageView>(R.id.splashBackgroundId)
            val dialog = { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
            shot(initial.window.decorView, "1-logo")
            // The splash counts as shown once the background's scale type turns CENTER_CROP.
            runUntil { background.scaleType == ImageView.ScaleType.CENTER_CROP || dialog() != null }
            shot(initial.window.decorView, "2-splash")
            runUntil { startedBy(initial) != null || dialog() != null }
            dialog()?.let {
                shot(it.window!!.decorView, "3-dialog")
                // Leaves only the use block, so the app log below is still copied.
                return@use
            }
            val game = Robolectric.buildActivity(UIActivity::class.java, startedBy(initial)).setup().get()
            val webView = game.findViewById<WebView>(R.id.gameWebView)
            val page = shadowOf(webView).lastLoadedUrl
            println("Game page: $page, index.html there: ${File(page.removePrefix("file://")).exists()}")
            shot(game.window.decorView, "3-game-loading")
            // The host has loaded the page (Robolectric's WebView renders no HTML).
            shadowOf(webView).webViewClient.onPageFinished(webView, page)
            // The game counts as shown once the loading animation's view has left the layout;
            // runUntil gives up after 30 s without failing.
            runUntil { game.findViewById<View>(R.id.lottieAnimationView) == null }
            shot(game.window.decorView, "4-game")
        }
        File(RuntimeEnvironment.getApplication().filesDir, "log.txt")
            .copyTo(File(out, "app-log.txt"), overwrite = true)
        println(File(out, "app-log.txt").readText())
    }

    private fun shot(view: View, name: String) {
        screenshot(view, File(out, "$name.png"))
        println("Screenshot target/start/$name.png")
    }
}
