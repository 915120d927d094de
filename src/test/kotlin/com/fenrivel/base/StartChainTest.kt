/*
 * Robolectric tests of the start chain the initial activity runs against a local game API server.
 * They cover the full run to the game screen with the bundle and environment on disk; the dialogs
 * and retries for no internet, a newer remote version, a failed environment download and a failed
 * unzip; and the early finish on an emulator. Every test resets app state and points the API URL
 * at its own server, which is closed afterwards.
 */
package com.fenrivel.base

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import com.fenrivel.base.activities.UIActivity
import com.fenrivel.utils.helpers.AppPreferences
import gameapi.GameApiServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import remoteconfig.FirebaseProvider
import start.clickDialogButton
import start.launchApp
import start.resetAppState
import start.runUntil
import start.shownDialog
import start.startedBy
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartChainTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh server.
     */
    private val api = GameApiServer()

    @Before
    fun setUp() {
        resetAppState()
        AppPreferences.setEnvApiUrl(api.url)
    }

    @After
    fun tearDown() = api.close()

    @Test
    fun chainRunsToTheGameScreenShowingTheBundle() {
        val initial = launchApp().get()
        // The splash image is already set when the launch returns, before any asynchronous step.
        assertNotNull(initial.findViewById<ImageView>(R.id.splashBackgroundId).drawable)
        assertTrue(runUntil { startedBy(initial) != null })
        assertEquals(UIActivity::class.java.name, startedBy(initial)!!.component!!.className)
        // The current version is stored only at the end of a full run; the failing runs below find
        // it still "0".
        assertEquals("4.33.0.227", AppPreferences.getAppCurrentVersion())
        assertEquals("4.33.0.227", FirebaseProvider.getInstance().config.getString("app_version"))
        val bundle = File(app.filesDir, "bundle")
        assertTrue(File(bundle, "index.html").exists())
        // The environment document the chain downloaded is read back from the bundle folder as
        // JSON.
        val environment = JSONObject(File(bundle, "environment.json").readText())
        assertEquals(AppPreferences.getSocketUrl(), environment.getString("socketUrl"))
        assertEquals("production", environment.getString("socketVariables"))

        // The game screen is built from the intent the initial activity sent.
        val game = Robolectric.buildActivity(UIActivity::class.java, startedBy(initial)).setup().get()
        val webView = game.findViewById<WebView>(R.id.gameWebView)
        // The web view loads the bundle's index.html directly from the files directory.
        assertEquals("file://${bundle.path}/index.html", shadowOf(webView).lastLoadedUrl)
        assertTrue(game.findViewById<View>(R.id.lottieAnimationView) != null)
        // The loading animation stays until the page-finished callback and is then removed from
        // the layout.
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        assertTrue(runUntil { game.findViewById<View>(R.id.lottieAnimationView) == null })
    }

    @Test
    fun withoutInternetTheDialogRetriesTheCheck() {
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // The current network is kept so that it can be restored later.
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        val initial = launchApp().get()
        val dialog = shownDialog()!!
        assertEquals(app.getString(R.string.noInternetDetails), shadowOf(dialog).message)

        // Retrying while still offline shows a new no-internet dialog and does not go on.
        clickDialogButton(BUTTON_POSITIVE)
        assertNotSame(dialog, shownDialog())
        connectivity.setActiveNetworkInfo(network)
        // With the network back, the same button lets the chain continue.
        clickDialogButton(BUTTON_POSITIVE)
        assertTrue(runUntil { startedBy(initial) != null })
    }

    @Test
    fun onAnEmulatorTheAppFinishes() {
        // Installing a package the emulator check looks for makes the app finish before it starts
        // anything.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.bluestacks.appplayer" })
        val initial = launchApp().get()
        assertTrue(initial.isFinishing)
        assertNull(startedBy(initial))
    }

    @Test
    fun higherRemoteVersionShowsTheUpdateDialog() {
        System.setProperty("remoteconfig.app_version", "4.33.1.0")
        val initial = launchApp().get()
        assertTrue(runUntil { shownDialog() != null })
        assertEquals(app.getString(R.string.updateMessage), shadowOf(shownDialog()).message)
        assertNull(startedBy(initial))
        // The chain stopped before the version was recorded, so it keeps its reset value "0".
        assertEquals("0", AppPreferences.getAppCurrentVersion())
    }

    @Test
    fun failedEnvironmentDownloadShowsTheErrorDialogAndRetries() {
        // The URL of a closed server refuses connections, so the environment download fails.
        AppPreferences.setEnvApiUrl(GameApiServer().apply { close() }.url)
        val initial = launchApp().get()
        assertTrue(runUntil { shownDialog() != null })
        assertEquals(app.getString(R.string.updateErrorTitle), shadowOf(shownDialog()).title)

        // Pointing back at the live server before the retry lets the second download succeed.
        AppPreferences.setEnvApiUrl(api.url)
        clickDialogButton(BUTTON_POSITIVE)
        assertTrue(runUntil { startedBy(initial) != null })
    }

    @Test
    fun failedUnzipShowsTheErrorDialogAndRetries() {
        // Replacing the cache directory with a plain file makes unpacking the bundle fail.
        val cache = app.cacheDir.apply { deleteRecursively(); writeText("not a folder") }
        val initial = launchApp().get()
        assertTrue(runUntil { shownDialog() != null })
        assertEquals(app.getString(R.string.updateErrorTitle), shadowOf(shownDialog()).title)
        assertEquals("0", AppPreferences.getAppCurrentVersion())

        // Restoring the directory before the retry lets the unzip and the rest of the chain
        // complete, which records the version.
        cache.delete()
        cache.mkdirs()
        clickDialogButton(BUTTON_POSITIVE)
        assertTrue(runUntil { startedBy(initial) != null })
        assertEquals("4.33.0.227", AppPreferences.getAppCurrentVersion())
    }
}
