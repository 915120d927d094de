/*
 * Turns a VAST Linear element into media files, click URLs, icons, parameters and trackers.
 * LinearTrackingEvents sorts trackers by kind: loaded, complete and close go into plain lists,
 * start and timed progress become time offsets, and quartiles and percentage progress become
 * percentage events. Both ordered lists are sorted once they are built.
 */
package app.vast

import app.logging.SdkLogger
import com.eltetor.mobileadssdk.internal.ErrorMessage
import org.w3c.dom.Node

/**
 * A Linear creative: its media files, click-through and click trackers, icons, parameters and
 * tracking events. [adId] is the creative's UniversalAdId.
 */
class LinearAd(linearNode: Node, val adId: String?) {
    /**
     * Empty when MediaFiles is absent; each MediaFile child becomes one VastMediaFile.
     */
    val mediaFiles: List<VastMediaFile> = VastXmlUtils.findChildNode(linearNode, "MediaFiles")
        ?.let { node -> VastXmlUtils.findChildNodes(node, "MediaFile").map(::VastMediaFile) } ?: emptyList()

    val adParameters: String? = VastXmlUtils.findChildNode(linearNode, "AdParameters")?.let { VastXmlUtils.getNodeText(it) }

    private val videoClicks = VastXmlUtils.findChildNode(linearNode, "VideoClicks")

    val clickThroughUrl: String? = videoClicks?.let { VastXmlUtils.findChildNode(it, "ClickThrough") }
        ?.let { VastXmlUtils.getNodeText(it) }

    /**
     * ClickTracking elements without text are dropped.
     */
    val clickTrackings: List<TrackingEvent> = videoClicks?.let { node ->
        VastXmlUtils.findChildNodes(node, "ClickTracking").mapNotNull { click ->
            VastXmlUtils.getNodeText(click)?.let { TrackingEvent(it, "click") }
        }
    } ?: emptyList()

    val icons: List<VastIcon> = VastXmlUtils.findChildNode(linearNode, "Icons")
        ?.let { node -> VastXmlUtils.findChildNodes(node, "Icon").map(::VastIcon) } ?: emptyList()

    val trackingEvents: LinearTrackingEvents? =
        VastXmlUtils.findChildNode(linearNode, "TrackingEvents")?.let(::LinearTrackingEvents)
}

/**
 * The Linear creative's trackers. "start" and "progress" with a time offset become
 * [VastTimeOffset]s, the quartiles and "progress" with a percentage become [ProgressEvent]s.
 */
class LinearTrackingEvents(trackingEventsNode: Node) : PlaybackTrackingEvents(trackingEventsNode) {
    val loadedEvents = createTrackers("loaded")
    val completeEvents = createTrackers("complete")
    /**
     * closeLinear trackers are appended to the close list, so both kinds sit in one list.
     */
    val closeEvents = createTrackers("close").apply { addAll(createTrackers("closeLinear")) }

    val timeOffsets = ArrayList<VastTimeOffset>()
    internal val progressEvents = ArrayList<ProgressEvent>()

    init {
        // Start trackers become time offsets at 0 ms.
        findTrackingUrls("start").forEach { timeOffsets += VastTimeOffset(it, 0, "start") }
        listOf("firstQuartile" to 0.25f, "midpoint" to 0.5f, "thirdQuartile" to 0.75f).forEach { (name, percentage) ->
            findTrackingUrls(name).forEach { progressEvents += ProgressEvent(it, percentage) }
        }
        for (node in findTrackingNodes("progress")) {
            val url = VastXmlUtils.getNodeText(node) ?: continue
            val offset = VastXmlUtils.getAttributeValue(node, "offset").orEmpty()
            // An offset that the time format accepts becomes a VastTimeOffset at TimeParser's
            // value. If the format rejects it, or parsing gives null, the percentage check is
            // tried next. An offset that neither accepts is logged and skipped.
            val offsetMs = if (VastTimeOffset.TimeOffsetFormat.isValid(offset)) TimeParser.parse(offset) else null
            when {
                offsetMs != null -> timeOffsets += VastTimeOffset(url, offsetMs, "progress")
                ProgressEvent.isValidPercentage(offset) -> progressEvents += ProgressEvent(url, ProgressEvent.parsePercentage(offset))
                else -> SdkLogger.warn("BMAS", ErrorMessage.FAILED_TO_PARSE_TRACKER_OFFSET.format(offset))
            }
        }
        // Sorted only after all entries are added, since start, progress and quartile entries
        // arrive interleaved.
        timeOffsets.sort()
        progressEvents.sort()
    }
}
