/*
 * As a fun interface, it accepts a lambda taking hasError wherever one is expected.
 */
package callbacks

/** Result of an extraction: hasError is false when it succeeded. */
fun interface ExtractCallback {
    fun onResult(hasError: Boolean)
}
