/*
 * Parses every Extension child of the given node, in document order.
 */
package app.vast

import org.w3c.dom.Node

class ExtensionList(extensionParentNode: Node) {
    val extensions: ArrayList<Extension> =
        ArrayList(VastXmlUtils.findChildNodes(extensionParentNode, "Extension").map { Extension(it) })
}
