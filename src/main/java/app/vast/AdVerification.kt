/*
 * Holds verification data in two forms. AdVerification is the flat record of vendor, script URL,
 * parameters and not-executed trackers, and AdVerificationList is the parsed AdVerifications XML.
 * Each Verification reads its vendor attribute and child elements, leaving a field null when its
 * element is missing.
 */
package app.vast

import org.w3c.dom.Node

/**
 * A verification vendor's script for the ad's measurement session, or the trackers to fire when
 * it cannot run.
 */
class AdVerification(
    val vendor: String?,
    val resourceUrl: String?,
    val verificationNotExecuted: List<TrackingEvent>?,
    val verificationParameters: String?,
)

/**
 * The Verification entries of an AdVerifications element.
 */
class AdVerificationList(node: Node) {
    val verifications: List<Verification> = VastXmlUtils.findChildNodes(node, "Verification").map(::Verification)

    class Verification(node: Node) {
        val vendor: String? = VastXmlUtils.getAttributeValue(node, "vendor")
        // Only a JavaScriptResource whose apiFramework is omid is read; any other is ignored.
        val omidResource: String? =
            VastXmlUtils.findFilteredChildNode(node, "JavaScriptResource", "apiFramework", "omid")
                ?.let { VastXmlUtils.getNodeText(it) }
        val verificationParameters: String? =
            VastXmlUtils.findChildNode(node, "VerificationParameters")?.let { VastXmlUtils.getNodeText(it) }
        val trackingEvents: VerificationTrackingEvents? =
            VastXmlUtils.findChildNode(node, "TrackingEvents")?.let(::VerificationTrackingEvents)
    }

    class VerificationTrackingEvents(node: Node) : TrackingEvents(node) {
        val verificationNotExecuted = createTrackers("verificationNotExecuted", true)
    }
}
