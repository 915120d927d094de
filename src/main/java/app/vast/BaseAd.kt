/*
 * Parses, in the constructor, the parts shared by every VAST ad element: impression and error
 * trackers, Linear creatives, companions, extensions and verifications. Subclasses inherit these
 * parsed fields from the same node.
 */
package app.vast

import org.w3c.dom.Node

open class BaseAd(vastNode: Node) {

    /**
     * Impression nodes without text are dropped rather than producing empty tracking URLs.
     */
    val impressions: ArrayList<TrackingEvent> = VastXmlUtils.findChildNodes(vastNode, "Impression")
        .mapNotNull { node ->
            VastXmlUtils.getNodeText(node)?.let { url ->
                TrackingEvent(url, false, "impression")
            }
        }
        .let { ArrayList(it) }

    /**
     * Error nodes without text are likewise dropped.
     */
    val errors: ArrayList<TrackingEvent> = VastXmlUtils.findChildNodes(vastNode, "Error")
        .mapNotNull { node ->
            VastXmlUtils.getNodeText(node)?.let { url ->
                TrackingEvent(url, "error", true)
            }
        }
        .let { ArrayList(it) }

    /**
     * Only Creative nodes with a Linear child yield a LinearAd. UniversalAdId is read from the
     * Creative and is null when absent. No Creatives element gives an empty list.
     */
    val linearAds: List<LinearAd> =
        VastXmlUtils.findChildNode(vastNode, "Creatives")
            ?.let { node ->
                VastXmlUtils.findChildNodes(node, "Creative")
                    .mapNotNull { creativeNode ->
                        VastXmlUtils.findChildNode(creativeNode, "Linear")
                            ?.let { linearNode ->
                                val adIdentfier = VastXmlUtils.findChildNode(creativeNode, "UniversalAdId")
                                    ?.let { node ->
                                        VastXmlUtils.getNodeText(node)
                                    }
                                // The LinearAd takes the Linear node, while UniversalAdId is read
                                // from its parent Creative. A Creative with only companions is
                                // skipped here.
                                LinearAd(linearNode, adIdentfier)
                            }
                    }
            } ?: emptyList()

    /**
     * Companions from all creatives are collected into one list in document order. It is empty
     * when Creatives is absent.
     */
    val companionAds: List<VastCompanion> = ArrayList<VastCompanion>().apply {
        // A Creative without a CompanionAds element adds nothing here. Its Linear part is read
        // separately into linearAds, so one Creative can feed both lists.
        VastXmlUtils.findChildNode(vastNode, "Creatives")?.let { creativesNode ->
            VastXmlUtils.findChildNodes(creativesNode, "Creative").forEach { creativeNode ->
                VastXmlUtils.findChildNode(creativeNode, "CompanionAds")?.let { companionAdsNode ->
                    VastXmlUtils.findChildNodes(companionAdsNode, "Companion").forEach { companionNode ->
                        add(VastCompanion(companionNode))
                    }
                }
            }
        }
    }

    /**
     * These are null, not empty, when the element is absent.
     */
    val extensions: ExtensionList? = VastXmlUtils.findChildNode(vastNode, "Extensions")
        ?.let { ExtensionList(it) }

    /**
     * The AdVerificationList builds one Verification for each Verification child.
     */
    val adVerifications: AdVerificationList? = VastXmlUtils.findChildNode(vastNode, "AdVerifications")
        ?.let { AdVerificationList(it) }

}
