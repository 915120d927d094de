/*
 * Reacts only to AD_SHOW_FAILED events, by calling the controller's close listener. Other event
 * types do nothing, and so does a controller without a close listener.
 */
package app.vast

import com.eltetor.mobileadssdk.internal.AdEvents
import com.eltetor.mobileadssdk.internal.AdViewController as BaseAdViewController

/**
 * Registered for the shown ad's events: a show failure closes the ad's screen.
 */
class AdShowFailureListener(private val controller: BaseAdViewController) : AdEvents.AdEventListener {
    override fun onEvent(event: AdEvents.AdEvent) {
        if (event.type == AdEvents.AdEvent.AdEventType.AD_SHOW_FAILED) controller.closeListener?.onClose()
    }
}
