// Stand-in for the log service's (Datadog) configuration: it keeps the features and the site.
package com.datadog.android.core.configuration

import com.datadog.android.DatadogSite

class Configuration(
    val logsEnabled: Boolean,
    val tracesEnabled: Boolean,
    val crashReportsEnabled: Boolean,
    val rumEnabled: Boolean,
    val site: DatadogSite
) {
    /**
     * Only useSite is offered here; Datadog's builder also sets batch size, upload frequency and
     * endpoints.
     */
    class Builder(
        private val logsEnabled: Boolean,
        private val tracesEnabled: Boolean,
        private val crashReportsEnabled: Boolean,
        private val rumEnabled: Boolean
    ) {
        private var site = DatadogSite.US1

        fun useSite(site: DatadogSite) = apply { this.site = site }

        fun build() = Configuration(logsEnabled, tracesEnabled, crashReportsEnabled, rumEnabled, site)
    }
}
