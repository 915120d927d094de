/*
 * Keeps the process-wide timeout values as plain mutable fields of a singleton.
 */
package app.vast

/**
 * The SDK's timeouts in milliseconds, set from the init response; 15000 until then and after a
 * failed initialization.
 */
object AdRequestConfig {
    var loadTimeout = 15000
    var maxTimeout = 15000
    var readTimeout = 15000
}
