/*
 * Reads one VAST Icon element into typed properties during construction, evaluating each property
 * once in declaration order.
 */
package app.vast

import app.vast.VastXmlUtils.findChildNode
import app.vast.VastXmlUtils.findChildNodes
import app.vast.VastXmlUtils.getAttributeValue
import app.vast.VastXmlUtils.getNodeText
import org.w3c.dom.Node

class VastIcon(iconNode: Node) {
    /**
     * toInt throws NumberFormatException when width or height is present but not a whole number;
     * an absent attribute gives null.
     */
    val width: Int? = getAttributeValue(iconNode, "width")?.toInt()
    val height: Int? = getAttributeValue(iconNode, "height")?.toInt()
    val xPosition: String? = getAttributeValue(iconNode, "xPosition")
    val yPosition: String? = getAttributeValue(iconNode, "yPosition")
    /**
     * Offset and duration go through TimeParser and are null when the attribute is missing.
     */
    val offset: Int? = getAttributeValue(iconNode, "offset")?.let { TimeParser.parse(it) }
    val duration: Int? = getAttributeValue(iconNode, "duration")?.let { TimeParser.parse(it) }
    val iconClicks: IconClicks = IconClicks(iconNode)
    /**
     * Only IconClickTracking nodes with text become trackers; with no IconClicks child, the list
     * is empty.
     */
    val iconClickTrackings: List<TrackingEvent> =
        findChildNode(iconNode, "IconClicks")?.let { iconClicks ->
            findChildNodes(iconClicks, "IconClickTracking").mapNotNull { clickNode ->
                getNodeText(clickNode)?.let { clickUrl ->
                    TrackingEvent(clickUrl, "iconClick", true)
                }
            }
        } ?: emptyList()
    val iconClickThrough: String? = findChildNode(iconNode, "IconClicks")
        ?.let { findChildNode(it, "IconClickThrough") }
        ?.let { getNodeText(it) }
    /**
     * View trackers are searched for from the Icon node itself, while click trackers are searched
     * for inside IconClicks.
     */
    val iconViewTrackings: ArrayList<TrackingEvent> =
        iconNode.let { node ->
            findChildNodes(node, "IconViewTracking").mapNotNullTo(ArrayList<TrackingEvent>()) { viewNode ->
                getNodeText(viewNode)?.let { viewUrl ->
                    TrackingEvent(viewUrl, "iconView")
                }
            }
        }
}
