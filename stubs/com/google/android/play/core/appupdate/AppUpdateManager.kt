// Stand-in for Play's in-app update service. It offers no update unless a test's own call to offer
// sets one; startUpdateFlowForResult starts the store's update screen for a result, and
// completeUpdate marks the downloaded update installed.
package com.google.android.play.core.appupdate

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

class AppUpdateInfo(
    private val updateAvailability: Int,
    private val installStatus: Int,
    private val availableVersionCode: Int,
    private val allowedTypes: Set<Int>
) {
    fun updateAvailability() = updateAvailability
    fun installStatus() = installStatus
    fun availableVersionCode() = availableVersionCode
    fun isUpdateTypeAllowed(type: Int) = type in allowedTypes
}

class AppUpdateOptions private constructor(val appUpdateType: Int) {
    companion object {
        @JvmStatic
        fun newBuilder(appUpdateType: Int) = Builder(appUpdateType)
    }

    class Builder(private val appUpdateType: Int) {
        fun build() = AppUpdateOptions(appUpdateType)
    }
}

class AppUpdateManager internal constructor() {

    private var info = AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE, InstallStatus.UNKNOWN, 0, emptySet())
    var installed = false
        private set

    /** Offers an update (a test's own call). */
    fun offer(info: AppUpdateInfo) {
        this.info = info
        installed = false
    }

    val appUpdateInfo: Task<AppUpdateInfo>
        get() = Task(true, info)

    /**
     * Starts the activity and returns true even when the info does not allow the type; Play starts
     * no flow then.
     */
    fun startUpdateFlowForResult(info: AppUpdateInfo, activity: Activity, options: AppUpdateOptions, requestCode: Int): Boolean {
        val intent = Intent(UPDATE_ACTION).putExtra("appUpdateType", options.appUpdateType)
            .putExtra("versionCode", info.availableVersionCode())
        activity.startActivityForResult(intent, requestCode)
        return true
    }

    fun completeUpdate(): Task<Void?> {
        // Installs nothing and keeps the app running; Play restarts the app to install a
        // downloaded update.
        installed = info.installStatus() == InstallStatus.DOWNLOADED
        return Task(installed, null)
    }

    companion object {
        const val UPDATE_ACTION = "com.google.android.play.core.UPDATE"
    }
}

object AppUpdateManagerFactory {
    private val manager = AppUpdateManager()

    @JvmStatic
    fun create(context: Context): AppUpdateManager = manager
}
