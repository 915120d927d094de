/*
 * Receives a URL and a tap point; the controller's clicked flag gates the handler, which fires the
 * icon creative's click trackers with the tap point and then opens a URL.
 */
package com.eltetor.mobileadssdk.internal

import android.graphics.Point
import com.eltetor.mobileadssdk.internal.AdViewController
import app.vast.TrackingEvent.TrackingEventDispatcher

class SessionClickHandler(private val session: AdViewController) :
    Function2<String?, Point?, Unit> {
    override fun invoke(url: String?, point: Point?) {
        // Only the first call fires click trackers and opens a URL; later calls do nothing.
        if (!session.clicked) {
            session.clicked = true
            // Without an icon creative no trackers fire, and a null url then opens null.
            session.iconCreative?.let {
                TrackingEventDispatcher.fireEvents(
                    it.clickTrackers,
                    it.parentVastAdData,
                    clickPosition = point
                )
            }
            // A null url falls back to the renderer's label.
            session.openClickUrl(url ?: session.iconCreative?.label)
        }
    }
}
