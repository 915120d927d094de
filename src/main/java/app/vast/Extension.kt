/*
 * Wraps an Extension node, parsing its optional AdVerifications child into an AdVerificationList.
 */
package app.vast

import org.w3c.dom.Node

class Extension(extensionNode: Node) {
    val adVerifications = run {
        VastXmlUtils.getAttributeValue(extensionNode, "type")
        VastXmlUtils.findChildNode(extensionNode, "AdVerifications")?.let(::AdVerificationList)
    }
}
