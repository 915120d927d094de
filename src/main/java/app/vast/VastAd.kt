/*
 * Mutable holder for one parsed VAST ad. It keeps the identity strings, the icon and VPAID
 * creatives, the click-through URL and one list of tracking entries per event, which parsing code
 * fills. shown starts false and every collection starts empty.
 */
package app.vast

import com.eltetor.mobileadssdk.internal.AdMetadata

class VastAd : AdMetadata() {
    var adTitle: String? = null
    var adSystem: String? = null
    var adId: String? = null
    var iconCreative: VastCreative? = null
    var vpaidCreative: VpaidCreative? = null
    var clickThroughUrl: String? = null
    var shown = false
    val errorTrackers = ArrayList<TrackingEvent>()
    internal val progressEvents = ArrayList<ProgressEvent>()
    val timeOffsetEvents = ArrayList<VastTimeOffset>()
    val impressions = ArrayList<TrackingEvent>()
    val clickTrackers = ArrayList<TrackingEvent>()
    val pauseEvents = ArrayList<TrackingEvent>()
    val resumeEvents = ArrayList<TrackingEvent>()
    val closeEvents = ArrayList<TrackingEvent>()
    val skipEvents = ArrayList<TrackingEvent>()
    val completeEvents = ArrayList<TrackingEvent>()
    val muteEvents = ArrayList<TrackingEvent>()
    val unmuteEvents = ArrayList<TrackingEvent>()
    val loadedEvents = ArrayList<TrackingEvent>()
    /**
     * Being a set, it drops a companion creative equal to one already added and keeps insertion
     * order.
     */
    val companionAds = LinkedHashSet<VastAdCreative>()
    val verifications = ArrayList<AdVerification>()
}
