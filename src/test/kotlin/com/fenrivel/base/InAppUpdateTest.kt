package com.fenrivel.base

import android.app.Activity
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import com.fenrivel.base.activities.UIActivity
import com.fenrivel.utils.helpers.AppPreferences
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import gameapi.GameApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.clickDialogButton
import start.launchApp
import start.resetAppState
import start.runUntil
import start.shownDialog
import start.startedBy

@RunWith(RobolectricTestRunner::class)
class InAppUpdateTest {
    /**
     * The manager the tests feed offers to and read the install state from.
     */
    private val manager = AppUpdateManagerFactory.create(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() {
        resetAppState()
        System.setProperty("remoteconfig.app_version", "4.34.0.0")
    }

    private fun offer(availability: Int, installStatus: Int, versionCode: Int) =
        manager.offer(AppUpdateInfo(availability, installStatus, versionCode, setOf(AppUpdateType.IMMEDIATE)))

    /** Starts the app and answers Update in its update dialog. */
    private fun acceptUpdate(): Activity {
        val activity = launchApp().get()
        // The dialog appears because the remote version is later; after Update is clicked, the
        // helper waits until the activity starts something.
        assertTrue(runUntil { shownDialog() != null })
        clickDialogButton(BUTTON_POSITIVE)
        runUntil { startedBy(activity) != null }
        return activity
    }

    @Test
    fun offeredImmediateUpdateStartsTheUpdateFlow() {
        // An offer of exactly 4,340,000 is not older than the remote version, so the Play update
        // flow starts for a result with request code 9002.
        offer(UpdateAvailability.UPDATE_AVAILABLE, InstallStatus.UNKNOWN, 4340000)
        val started = shadowOf(acceptUpdate()).nextStartedActivityForResult
        assertEquals(9002, started.requestCode)
        assertEquals(AppUpdateManager.UPDATE_ACTION, started.intent.action)
    }

    @Test
    fun remoteVersionNewerThanTheOfferedOneRedirectsToTheStore() {
        // 4,339,999 is one below the remote version's code, so the offer cannot satisfy it; the
        // app opens the store page and finishes.
        offer(UpdateAvailability.UPDATE_AVAILABLE, InstallStatus.UNKNOWN, 4339999)
        val activity = acceptUpdate()
        assertEquals(Intent.ACTION_VIEW, startedBy(activity)!!.action)
        assertEquals("market://details?id=com.fenrivel.base", startedBy(activity)!!.dataString)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun noUpdateOnOfferContinuesTheChainToTheGameScreen() {
        // With nothing offered the chain goes on, so it needs a game API server for the
        // environment download.
        GameApiServer().use { api ->
            AppPreferences.setEnvApiUrl(api.url)
            assertEquals(UIActivity::class.java.name, startedBy(acceptUpdate())!!.component!!.className)
        }
    }

    @Test
    fun resumeCompletesADownloadedUpdateAndResumesOneInProgress() {
        // A downloaded update is installed at launch, and one in progress is resumed with the same
        // request code, without any dialog.
        offer(UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS, InstallStatus.DOWNLOADED, 4340000)
        val activity = launchApp().get()
        assertTrue(manager.installed)
        assertEquals(9002, shadowOf(activity).nextStartedActivityForResult.requestCode)
    }

    @Test
    fun cancelledUpdateFlowContinuesTheChainToTheGameScreen() {
        GameApiServer().use { api ->
            AppPreferences.setEnvApiUrl(api.url)
            offer(UpdateAvailability.UPDATE_AVAILABLE, InstallStatus.UNKNOWN, 4340000)
            val activity = acceptUpdate()
            val flow = shadowOf(activity).nextStartedActivityForResult
            // The remote config no longer names a newer version when the chain runs again.
            System.clearProperty("remoteconfig.app_version")
            // Delivering RESULT_CANCELED for the flow's intent sends the activity back into the
            // chain.
            shadowOf(activity).receiveResult(flow.intent, Activity.RESULT_CANCELED, null)
            shadowOf(activity).nextStartedActivity
            // Waits for the rerun chain to start the game screen.
            assertTrue(runUntil { startedBy(activity) != null })
            assertEquals(UIActivity::class.java.name, startedBy(activity)!!.component!!.className)
        }
    }
}
