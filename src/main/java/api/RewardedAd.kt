/*
 * The same wrapper as InterstitialAd, built on an AdController of the REWARDED type. Its listener
 * adds onUserRewarded to the shared AdListener callbacks, and a null listener clears the
 * controller's.
 */
package api

import android.app.Activity
import com.eltetor.mobileadssdk.internal.AdController
import com.eltetor.mobileadssdk.internal.AdMetadata

/**
 * A rewarded ad of the unit [adUnitId], shown over [activity].
 */
class RewardedAd(adUnitId: String, activity: Activity) {
    private val controller = AdController(adUnitId, activity, AdMetadata.AdType.REWARDED)

    fun setAdListener(listener: RewardedAdListener?) {
        controller.adListener = listener
    }

    fun load() = controller.load()

    fun show() = controller.show()

    interface RewardedAdListener : AdListener {
        fun onUserRewarded(adUnitId: String)
    }
}
