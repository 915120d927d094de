/*
 * Base for tracking-event sets that share playback trackers. Pause, resume, mute and unmute are
 * created with the extra true argument, and skip with the default.
 */
package app.vast

import org.w3c.dom.Node

abstract class PlaybackTrackingEvents(trackingEventsNode: Node) : TrackingEvents(trackingEventsNode) {
    val pauseEvents = createTrackers("pause", true)
    val resumeEvents = createTrackers("resume", true)
    val skipEvents = createTrackers("skip")
    val muteEvents = createTrackers("mute", true)
    val unmuteEvents = createTrackers("unmute", true)
}
