/*
 * Single callback that signals completion to an implementer.
 */
package app.vast

interface VastListener {
    fun onComplete()
}
