/*
 * Mutable width/height pair that defaults to -1 for each, with its own toString text.
 */
package app.vast

data class AdSize(var width: Int = -1, var height: Int = -1) {
    override fun toString() = "Size(width=$width, height=$height)"
}
