/*
 * Reads values from a parsed VAST DOM, with text and attribute lookups returning trimmed strings
 * or null. Every child search goes through filterChildNodes, which scans only direct children by
 * tag name and optionally by attribute value. The find helpers return the first match.
 */
package app.vast

import org.w3c.dom.Document
import org.w3c.dom.Node

internal object VastXmlUtils {

    /**
     * Returns the text of the first Error element anywhere in the document, or null when there is
     * none.
     */
    fun getErrorText(errorDocument: Document): String? {
        var errorData: String? = null
        val errorElements = errorDocument.getElementsByTagName("Error")
        if (errorElements.length > 0) {
            errorElements.item(0)?.let {
                errorData = getNodeText(it)
            }
        }
        return errorData
    }

    fun getNodeText(node: Node): String? {
        // Reads only the first child node, so text split across several child nodes returns just
        // its first part.
        return node.firstChild?.nodeValue?.trim()
    }

    fun getAttributeValue(node: Node, attributeName: String): String? {
        return node.attributes.getNamedItem(attributeName)?.nodeValue?.trim()
    }

    fun filterChildNodes(node: Node, childNodeName: String, attributeName: String?, attributeValues: List<String?>): ArrayList<Node> {
        return ArrayList<Node>().apply {
            for (index in 0 until node.childNodes.length) {
                val child = node.childNodes.item(index)
                if (child.nodeName == childNodeName) {
                    // The attribute filter applies only when both a name and at least one value
                    // are given. For example, "type" with ["video/mp4"] keeps only children whose
                    // type is exactly video/mp4. A null entry in the list matches children lacking
                    // the attribute.
                    val valueMatch = !(attributeName != null && attributeValues.isNotEmpty()) ||
                                attributeValues.contains(child.attributes?.getNamedItem(attributeName)?.nodeValue)
                    if (valueMatch) add(child)
                }
            }
        }
    }

    fun findFilteredChildNode(node: Node, childNodeName: String, attributeName: String?, attributeValue: String?): Node? {
        return filterChildNodes(node, childNodeName, attributeName,
            if (attributeValue == null) emptyList() else listOf(attributeValue)).firstOrNull()
    }

    fun findChildNode(node: Node, childNodeName: String): Node? {
        return findFilteredChildNode(node, childNodeName, null, null)
    }

    fun findChildNodes(node: Node, childNodeName: String): ArrayList<Node> {
        return filterChildNodes(node, childNodeName, null, emptyList())
    }

}
