/*
 * Each subclass reads the text of one child element of its node at construction, so the value is
 * null when that child is absent and does not change afterward.
 */
package app.vast

import org.w3c.dom.Node

/**
 * An InLine ad: the ad itself, with the system that served it.
 */
class InLineAd(inLineNode: Node) : BaseAd(inLineNode) {
    val adSystem: String? = VastXmlUtils.findChildNode(inLineNode, "AdSystem")?.let { VastXmlUtils.getNodeText(it) }
}

/**
 * A Wrapper ad: points at the next VAST document and adds its trackers to the ad found there.
 */
class WrapperAd(wrapperNode: Node) : BaseAd(wrapperNode) {
    val vastAdTagUri: String? = VastXmlUtils.findChildNode(wrapperNode, "VASTAdTagURI")?.let { VastXmlUtils.getNodeText(it) }
}
