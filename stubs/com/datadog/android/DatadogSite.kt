// Stand-in for the log service's (Datadog) site names.
package com.datadog.android

/**
 * Only two of the SDK's sites; the SDK also has US3 and US5.
 */
enum class DatadogSite { US1, EU1 }
