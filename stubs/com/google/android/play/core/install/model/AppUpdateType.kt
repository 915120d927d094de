// Stand-in for Play's in-app update constants.
package com.google.android.play.core.install.model

/**
 * Play also defines FLEXIBLE = 0.
 */
object AppUpdateType {
    const val IMMEDIATE = 1
}

object UpdateAvailability {
    const val UPDATE_NOT_AVAILABLE = 1
    const val UPDATE_AVAILABLE = 2
    const val DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS = 3
}

object InstallStatus {
    const val UNKNOWN = 0
    const val DOWNLOADED = 11
}
