/*
 * A thin wrapper over an AdController made for the INTERSTITIAL type: load and show go straight to
 * the controller, which also holds the listener. Passing null to setAdListener clears that
 * listener.
 */
package api

import android.app.Activity
import com.eltetor.mobileadssdk.internal.AdController
import com.eltetor.mobileadssdk.internal.AdMetadata

/**
 * An interstitial ad of the unit [adUnitId], shown over [activity].
 */
class InterstitialAd(adUnitId: String, activity: Activity) {
    private val controller = AdController(adUnitId, activity, AdMetadata.AdType.INTERSTITIAL)

    fun setAdListener(listener: InterstitialAdListener?) {
        controller.adListener = listener
    }

    fun load() = controller.load()

    fun show() = controller.show()

    interface InterstitialAdListener : AdListener
}
