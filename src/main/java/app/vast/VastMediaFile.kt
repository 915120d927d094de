/*
 * Reads a VAST MediaFile node into its size, MIME type, URL, parsed Uri, bitrate and API
 * framework. Missing width or height becomes 0, and non-numeric numeric attributes throw
 * NumberFormatException.
 */
package app.vast

import android.net.Uri
import org.w3c.dom.Node

class VastMediaFile(mediaFileNode: Node) {
    val width: Int = VastXmlUtils.getAttributeValue(mediaFileNode, "width")?.toInt() ?: 0
    val height: Int = VastXmlUtils.getAttributeValue(mediaFileNode, "height")?.toInt() ?: 0
    val type: String? = VastXmlUtils.getAttributeValue(mediaFileNode, "type")
    val url: String? = VastXmlUtils.getNodeText(mediaFileNode)
    /**
     * uri is null exactly when the node has no text.
     */
    val uri: Uri? = if (url != null) Uri.parse(url) else null
    val bitrate: Int?
    val apiFramework: String?

    init {
        var bitrateVal: Int? = null
        // An explicit bitrate takes precedence over the min/max range.
        VastXmlUtils.getAttributeValue(mediaFileNode, "bitrate")?.let { bitrateVal = it.toInt() }
        if (bitrateVal == null) {
            val minBitrate = VastXmlUtils.getAttributeValue(mediaFileNode, "minBitrate")?.toInt()
            val maxBitrate = VastXmlUtils.getAttributeValue(mediaFileNode, "maxBitrate")?.toInt()
            // Both bounds are averaged with integer division, so min 500 and max 1001 give 750.
            // With only one bound, that bound is used. With neither, bitrate is null.
            bitrateVal = if (minBitrate != null && maxBitrate != null) (maxBitrate + minBitrate) / 2
                        else minBitrate ?: maxBitrate
        }
        bitrate = bitrateVal
        apiFramework = VastXmlUtils.getAttributeValue(mediaFileNode, "apiFramework")
    }
}
