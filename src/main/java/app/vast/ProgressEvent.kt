/*
 * Models a VAST progress tracking event tied to a point in playback. Its helpers validate and
 * parse percentage offsets, and trackProgressEvents dispatches a list of these events with the
 * ad's context. compareTo orders events by that point, so a list can be sorted by playback order.
 */
package app.vast

import app.logging.SdkLogger
import com.eltetor.mobileadssdk.internal.AdMetadata

internal class ProgressEvent : TrackingEvent, Comparable<ProgressEvent> {

    /**
     * Stored as a fraction of playback, e.g. "25%" parses to 0.25, and toString multiplies it back
     * by 100.
     */
    val progressPercentage: Float

    constructor(
            content: String,
            progressPercentage: Float) : this(content, progressPercentage, false)

    constructor(
            content: String,
            progressPercentage: Float,
            fireOnce: Boolean) : super(content, fireOnce, null) {
        this.progressPercentage = progressPercentage
    }

    /**
     * Creates an event with empty content and fireOnce false that carries only a position.
     */
    constructor(progressPercentage: Float) : super("", false, null) {
        this.progressPercentage = progressPercentage
    }

    companion object ProgressEventUtils {
        fun isValidPercentage(progressValue: String): Boolean {
            // Allows one or two digits or exactly 100, followed by %. "5%", "75%" and "100%" pass,
            // while "101%", "7.5%" and "50" fail.
            if (progressValue.matches(Regex("((\\d{1,2})|(100))%"))) {
                return true
            }
            return false
        }

        fun parsePercentage(percentage: String): Float {
            // Strips every % and divides by 100, so "75%" yields 0.75. Any non-numeric remainder
            // throws NumberFormatException.
            return percentage.replace("%", "").toFloat() / 100.0f
        }

        fun trackProgressEvents(
                progressEvents: List<ProgressEvent>,
                vastAdData: VastAd, activityHash: Int?) {

            // Logs only the first event's position, and only when at least one event is still
            // unfired. Quartile names are picked by exact float match, so 0.5 logs midpoint and
            // any other non-quartile value logs as a percentage.
            if (progressEvents.isNotEmpty() && progressEvents.any { !it.fired }) {
                val progress = progressEvents[0].progressPercentage
                SdkLogger.debug(
                        "BMAS:VAST_EVENTS",
                        when (progress) {
                            .25f -> "firstQuartile"
                            .5f -> "midpoint"
                            .75f -> "thirdQuartile"
                            else -> "progress: ${progress * 100}%"
                        })
            }

            // Runs even when the list is empty or fully fired. The first flag is true only for
            // INTERSTITIAL, the second for INTERSTITIAL or REWARDED.
            TrackingEvent.TrackingEventDispatcher.fireTrackingEvents(
                    progressEvents,
                    vastAdData.adTitle,
                    vastAdData.adSystem,
                    activityHash,
                    vastAdData.adId,
                    vastAdData.type == AdMetadata.AdType.INTERSTITIAL,
                    vastAdData.type == AdMetadata.AdType.INTERSTITIAL || vastAdData.type == AdMetadata.AdType.REWARDED,
                    vastAdData.isActive,
                    ScreenSize.getOrientedWidth(),
                    ScreenSize.getOrientedHeight(),
                    0)
        }
    }

    override fun toString(): String {
        return "${progressPercentage * 100}%: $content"
    }

    override fun compareTo(other: ProgressEvent): Int {
        return progressPercentage.compareTo(other.progressPercentage)
    }
}
