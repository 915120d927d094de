package app.vast

import com.eltetor.mobileadssdk.internal.AdMetadata

class VastAd : AdMetadata() {
    var adTitle: String? = null
    var adSystem: String? = null
    var adId: String? = null
    var creative: VastCreative? = null
    var vpaidCreative: VpaidCreative? = null
    var clickThroughUrl: String? = null
    var shown = false
    val impressions = ArrayList<TrackingEvent>()
    internal val errors = ArrayList<ProgressEvent>()
    val clickTrackings = ArrayList<VastTimeOffset>()
    val clickThroughs = ArrayList<TrackingEvent>()
    val mediaFiles = ArrayList<TrackingEvent>()
    val companionAds = ArrayList<TrackingEvent>()
    val nonLinearAds = ArrayList<TrackingEvent>()
    val staticResources = ArrayList<TrackingEvent>()
    val htmlResources = ArrayList<TrackingEvent>()
    val iframeResources = ArrayList<TrackingEvent>()
    val verifications = ArrayList<TrackingEvent>()
    val extensions = ArrayList<TrackingEvent>()
    val trackingEvents = ArrayList<TrackingEvent>()
    /**
     * A LinkedHashSet, so a repeated tag is stored once and first-seen order is kept.
     */
    val uniqueTags = LinkedHashSet<VastAdCreative>()
    val pendingTrackingUrls = ArrayList<AdVerification>()
}
