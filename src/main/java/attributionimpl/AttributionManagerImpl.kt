/*
 * handleDeepLink reads six query parameters into DeeplinkData, logs the link with the result and
 * hands it to LaunchParameters; trackPurchase only logs the event.
 */
package attributionimpl

import android.app.Activity
import android.content.Context
import android.net.Uri
import attribution.AttributionManager
import attribution.AttributionPurchaseEvent
import attribution.DeeplinkData
import com.fenrivel.utils.environment.LaunchParameters
import logging.Logger2

/**
 * Turns a deep link's query parameters into DeeplinkData and applies it to the launch parameters.
 * No attribution service is linked in, so purchases go to the log.
 */
class AttributionManagerImpl : AttributionManager {

    override fun handleDeepLink(activity: Activity, uri: Uri) {
        // A missing parameter becomes "", so "?forwardTo=shop" gives action "shop" and every other
        // field empty.
        fun parameter(name: String) = uri.getQueryParameter(name) ?: ""
        // The query names differ from the fields: affiliateId fills source, referralId fills
        // target and route fills path.
        val deeplinkData = DeeplinkData(
            action = parameter("forwardTo"),
            source = parameter("affiliateId"),
            target = parameter("referralId"),
            path = parameter("route"),
            data = parameter("data"),
            promoCode = parameter("promoCode")
        )
        Logger2.log(activity, "Deep link $uri: $deeplinkData")
        LaunchParameters.applyDeeplink(deeplinkData)
    }

    override fun trackPurchase(context: Context, event: AttributionPurchaseEvent) {
        Logger2.log(context, "Attribution purchase $event")
    }
}
