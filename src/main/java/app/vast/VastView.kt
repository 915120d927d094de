/*
 * A VAST listener that can also show and remove icon views.
 */
package app.vast

interface VastView : VastListener {
    fun addIcon(view: IconView)
    fun removeIcons()
}
