/*
 * Describes one candidate creative: its size, resource, label, trackers and owning VAST ad.
 * computeScore ranks it against a screen size. The resource type sets a base weight, which is
 * divided by one plus the aspect ratio computed by AdScoring, so a lower ratio gives a higher
 * score.
 */
package app.vast

import com.eltetor.mobileadssdk.internal.VastResource

class VastAdCreative(
    val width: Int,
    val height: Int,
    val vastResource: VastResource,
    val label: String?,
    val clickTrackers: MutableList<TrackingEvent>,
    val creativeViewTrackers: MutableList<TrackingEvent>,
    val parentVastAdData: VastAd,
) {
    /**
     * Returns 0 when any dimension is zero or the static resource has no type. For example, an iframe
     * with ratio 0.2 scores 1.2 / 1.2 = 1.0.
     */
    fun computeScore(screenWidth: Int, screenHeight: Int): Double {
        var score = 0.0
        if (width != 0 && height != 0 && screenHeight != 0 && screenWidth != 0) {
            // The screen dimensions are passed height first.
            val ratio = AdScoring.computeRatio(width, height, screenHeight, screenWidth)
            when (vastResource.type) {
                VastResource.ResourceType.IFRAME_RESOURCE -> score = 1.2
                VastResource.ResourceType.STATIC_RESOURCE -> when (vastResource.staticResourceType) {
                    VastResource.StaticResourceType.JAVASCRIPT -> score = 0.8
                    VastResource.StaticResourceType.IMAGE -> score = 1.0
                    // A static resource of type NONE keeps score 0.0, so the division below still
                    // yields 0.
                    VastResource.StaticResourceType.NONE -> {}
                }
                VastResource.ResourceType.HTML_RESOURCE -> score = 1.0
            }
            // For an image with ratio 0.5, the score is 1.0 / 1.5 ≈ 0.667; JavaScript at ratio 0
            // keeps 0.8.
            score /= ratio + 1.0
        }
        return score
    }
}
