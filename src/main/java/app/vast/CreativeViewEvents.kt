/*
 * Tracking events of a creative that hold only its creativeView trackers.
 */
package app.vast

import org.w3c.dom.Node

class CreativeViewEvents(trackingEventsNode: Node) : TrackingEvents(trackingEventsNode) {
    val creativeViewEvents = createTrackers("creativeView")
}
