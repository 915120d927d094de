/*
 * Every code other than 2 falls back to GET, not only 1.
 */
package app.vast

/**
 * HTTP method names by the SDK's method codes: 1 is GET, 2 is POST.
 */
object HttpMethodNames {
    fun nameOf(method: Int): String = if (method == 2) "POST" else "GET"
}
