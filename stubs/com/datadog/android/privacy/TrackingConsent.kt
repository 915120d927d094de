// Stand-in for the log service's (Datadog) tracking consent values.
package com.datadog.android.privacy

/**
 * Only GRANTED here; the SDK also has NOT_GRANTED and PENDING.
 */
enum class TrackingConsent { GRANTED }
