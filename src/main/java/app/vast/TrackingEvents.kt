/*
 * Base for VAST elements that own Tracking children. It finds the children whose event attribute
 * equals a given name, reads their text as URLs, and wraps each URL in a TrackingEvent carrying
 * that event name.
 */
package app.vast

import org.w3c.dom.Node

abstract class TrackingEvents(val node: Node) {
    fun findTrackingNodes(attributeValue: String): ArrayList<Node> {
        return VastXmlUtils.filterChildNodes(node, "Tracking", "event", listOf(attributeValue))
    }

    fun createTrackers(
        attributeValue: String,
        isQuartileTracker: Boolean = false,
    ): ArrayList<TrackingEvent> {
        return findTrackingUrls(attributeValue).mapTo(ArrayList()) { trackingUrl ->
            TrackingEvent(trackingUrl, attributeValue, isQuartileTracker)
        }
    }

    /**
     * Tracking nodes without text are dropped.
     */
    fun findTrackingUrls(attributeValue: String): ArrayList<String> =
        findTrackingNodes(attributeValue).mapNotNullTo(ArrayList()) { trackingNode ->
            VastXmlUtils.getNodeText(trackingNode)
        }
}
