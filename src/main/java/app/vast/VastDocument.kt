/*
 * Parses a VAST document into one AdEntry per Ad element found anywhere in the tree, in document
 * order, plus an optional tracker built from its Error text.
 */
package app.vast

import org.w3c.dom.Document

class VastDocument(vastDoc: Document) {
    val document = vastDoc
    val ads: ArrayList<AdEntry> =
        ArrayList<AdEntry>().also {
            val nAds = vastDoc.getElementsByTagName("Ad")
            for (i in 0 until nAds.length) {
                val ad = nAds.item(i)
                it += AdEntry(ad)
            }
        }

    val error: TrackingEvent?

    init {
        val errorUrl = VastXmlUtils.getErrorText(document)
        error = errorUrl?.let { TrackingEvent(it, "error", true) }
    }
}
