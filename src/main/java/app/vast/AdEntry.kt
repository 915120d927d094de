/*
 * Reads one VAST Ad node: its optional InLine and Wrapper children, and its sequence attribute
 * parsed with toInt.
 */
package app.vast

import org.w3c.dom.Node

class AdEntry(adNode: Node) {
    val inLine: InLineAd? = VastXmlUtils.findChildNode(adNode, "InLine")?.let(::InLineAd)
    val wrapper: WrapperAd? = VastXmlUtils.findChildNode(adNode, "Wrapper")?.let(::WrapperAd)
    val sequence: Int? = VastXmlUtils.getAttributeValue(adNode, "sequence")?.toInt()
}
