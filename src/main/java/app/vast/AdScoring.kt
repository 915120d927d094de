/*
 * Scores creatives against the screen and lists the video types the player accepts.
 */
package app.vast

import kotlin.math.abs
import kotlin.math.ln

/**
 * How far a creative's size is from the screen's: 0 for the same shape and area, growing with the
 * difference. Lower is better.
 */
object AdScoring {
    private val MEDIA_TYPES = listOf("video/mp4", "video/3gpp", "video/webm")

    fun defaultMediaTypes(): List<String> = MEDIA_TYPES

    /**
     * The parameters come in the order screenHeight, then screenWidth. Any size of zero or less
     * scores 100. For a 1280x720 creative on a 1920x1080 screen the aspects match, so the first
     * term is 0, and ln(921600 / 2073600) is about -0.81, giving a score of 0.81.
     */
    fun computeRatio(width: Int, height: Int, screenHeight: Int, screenWidth: Int): Double {
        if (width <= 0 || height <= 0 || screenWidth <= 0 || screenHeight <= 0) return 100.0
        val aspect = width.toDouble() / height
        val screenAspect = screenWidth.toDouble() / screenHeight
        return abs(aspect - screenAspect) / screenAspect +
            abs(ln(width.toDouble() * height / (screenWidth.toDouble() * screenHeight)))
    }

    /**
     * A media file's rating: its size's distance plus 1 for a type the player does not list.
     */
    fun rate(width: Int, height: Int, screenHeight: Int, screenWidth: Int, type: String?, bitrate: Int?): Double =
        computeRatio(width, height, screenHeight, screenWidth) + if (type in MEDIA_TYPES) 0.0 else 1.0
}
