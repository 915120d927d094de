/*
 * Reads one VAST companion ad node into its size, resource, click-through URL, click trackers and
 * tracking events. Properties initialize in declaration order, so hasContent is computed after
 * resource is built.
 */
package app.vast

import org.w3c.dom.Node

class VastCompanion(companionNode: Node) {
    /**
     * A non-numeric width or height attribute throws NumberFormatException; an absent one gives
     * null.
     */
    val width: Int? = VastXmlUtils.getAttributeValue(companionNode, "width")?.toInt()
    val height: Int? = VastXmlUtils.getAttributeValue(companionNode, "height")?.toInt()

    init {
        VastXmlUtils.getAttributeValue(companionNode, "adSlotID")
    }

    val resource: IconClicks = IconClicks(companionNode)
    val clickThrough: String? = VastXmlUtils.findChildNode(companionNode, "CompanionClickThrough")
        ?.let { VastXmlUtils.getNodeText(it) }
    /**
     * Nodes without text are dropped; each remaining URL becomes a "companionClick" tracker with
     * the flag set to true.
     */
    val clickTrackers: List<TrackingEvent> =
        VastXmlUtils.findChildNodes(companionNode, "CompanionClickTracking").mapNotNull { node ->
            VastXmlUtils.getNodeText(node)?.let { TrackingEvent(it, "companionClick", true) }
        }
    /**
     * Null when the node has no TrackingEvents child.
     */
    val trackingEvents: CreativeViewEvents? =
        VastXmlUtils.findChildNode(companionNode, "TrackingEvents")?.let { CreativeViewEvents(it) }
    // True when at least one static, HTML or iframe resource is present
    val hasContent: Boolean =
        !resource.staticUrl.isNullOrEmpty() ||
        !resource.htmlUrl.isNullOrEmpty() ||
        !resource.iframeUrl.isNullOrEmpty()
}
