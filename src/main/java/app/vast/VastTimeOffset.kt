/*
 * A tracking event tied to a playback offset in milliseconds, ordered by that offset so lists can
 * be sorted by time. TimeOffsetFormat checks whether a string has the HH:MM:SS shape, with an
 * optional .mmm part.
 */
package app.vast

class VastTimeOffset : TrackingEvent, Comparable<VastTimeOffset> {
    val offsetMs: Int

    /**
     * Creates an offset-only instance with empty content, useful as a comparison key.
     */
    constructor(offsetMs: Int) : super("") {
        this.offsetMs = offsetMs
    }

    /**
     * Delegates with required = false.
     */
    constructor(content: String, offsetMs: Int, eventName: String?) : this(content, offsetMs, false, eventName)

    constructor(
        content: String,
        offsetMs: Int,
        required: Boolean,
        eventName: String?,
    ) : super(content, eventName, required) {
        this.offsetMs = offsetMs
    }

    /**
     * Only offsetMs is compared, so two events at the same offset compare as equal even if their
     * content differs.
     */
    override fun compareTo(other: VastTimeOffset): Int = offsetMs.compareTo(other.offsetMs)
    override fun toString(): String = "${offsetMs}ms: $content"

    object TimeOffsetFormat {
        @JvmStatic
        fun isValid(progressValue: String) = progressValue.matches(Regex("\\d{2}:\\d{2}:\\d{2}(\\.\\d{3})?"))
    }
}
