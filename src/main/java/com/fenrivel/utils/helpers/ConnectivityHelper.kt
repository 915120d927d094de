/*
 * A single instance, reached through getInstance, carries a flag that starts false and changes
 * only through setEnabled, which isConnected reports.
 */
package com.fenrivel.utils.helpers

/**
 * Whether the game may connect (enabled once its environment is set up), the package names that
 * mark an emulator, and the app's ad unit ids.
 */
class ConnectivityHelper private constructor() {

    /**
     * Volatile, so a value set on one thread is seen by isConnected on any other.
     */
    @Volatile
    private var enabled = false

    val emIds = arrayOf(
        "com.bluestacks.appplayer", "com.bignox.app", "com.microvirt.launcher", "com.vphone.launcher",
        "com.genymotion.superuser"
    )

    val adBannerOldId = "fenrivel_banner_old"
    val adBannerNewId = "fenrivel_banner_new"
    val adInterstitialOldId = "fenrivel_interstitial_old"
    val adInterstitialNewId = "fenrivel_interstitial_new"
    val adRewardedVideoOldId = "fenrivel_rewarded_old"
    val adRewardedVideoNewId = "fenrivel_rewarded_new"

    fun isConnected(): Boolean = enabled

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    companion object {
        /**
         * Built when the class is first used and never replaced.
         */
        private val instance = ConnectivityHelper()

        fun getInstance(): ConnectivityHelper = instance
    }
}
