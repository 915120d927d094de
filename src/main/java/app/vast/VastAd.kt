package app.vast

import com.eltetor.mobileadssdk.internal.AdMetadata
import com.eltetor.mobileadssdk.internal.VastResource
import org.w3c.dom.Node

class VastAd : AdMetadata() {
    var adTitle: String? = null
    var adSystem: String? = null
    var adId: String? = null
    var creative: VastCreative? = null
    var linearCreative: VpaidCreative? = null
    val impressions = ArrayList<String>()
    val errors = ArrayList<String>()
    val clickTrackings = ArrayList<String>()
    val clickThroughs = ArrayList<String>()
    val mediaFiles = ArrayList<VastMediaFile>()
    val companionAds = ArrayList<VastCreative>()
    val nonLinearAds = ArrayList<VastCreative>()
    val staticResources = ArrayList<VastResource>()
    val htmlResources = ArrayList<VastResource>()
    val iframeResources = ArrayList<VastResource>()
    /**
     * Verification and extension entries are kept as raw DOM nodes, and these lists accept null.
     */
    val verifications = ArrayList<Node?>()
    val extensions = ArrayList<Node?>()
    val trackingEvents = ArrayList<TrackingEvent>()
    /**
     * A LinkedHashSet, so a repeated tag is stored once and first-seen order is kept.
     */
    val uniqueTags = LinkedHashSet<String?>()
    override val pendingTrackingUrls = ArrayList<String>()
}
