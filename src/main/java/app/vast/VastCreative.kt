/*
 * Immutable holder for a creative's size, icon resource, trackers, label and parent ad.
 */
package app.vast

class VastCreative(
    val width: Int,
    val height: Int,
    val vastResource: IconResource,
    val clickTrackers: List<TrackingEvent>,
    val label: String?,
    val viewTrackers: ArrayList<TrackingEvent>,
    val parentVastAdData: VastAd,
)
