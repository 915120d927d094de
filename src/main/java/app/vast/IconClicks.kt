/*
 * Reads each resource from a direct child of the node; the static resource's URL comes together
 * with its creativeType attribute.
 */
package app.vast

import org.w3c.dom.Node

/**
 * The resources of an icon or a companion: the static resource with its creative type, the HTML
 * resource and the iframe resource; each is null when absent.
 */
class IconClicks(node: Node) {
    /**
     * Looked up once, so the URL and the type come from the same StaticResource element.
     */
    private val staticNode = VastXmlUtils.findChildNode(node, "StaticResource")
    val staticUrl: String? = staticNode?.let { VastXmlUtils.getNodeText(it) }
    val staticType: String? = staticNode?.let { VastXmlUtils.getAttributeValue(it, "creativeType") }
    val htmlUrl: String? = VastXmlUtils.findChildNode(node, "HTMLResource")?.let { VastXmlUtils.getNodeText(it) }
    val iframeUrl: String? = VastXmlUtils.findChildNode(node, "IFrameResource")?.let { VastXmlUtils.getNodeText(it) }
}
