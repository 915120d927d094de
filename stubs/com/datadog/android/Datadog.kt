// Stand-in for the log service's (Datadog) SDK entry point: it keeps what it is given and sends
// nothing over the network.
package com.datadog.android

import android.content.Context
import com.datadog.android.core.configuration.Configuration
import com.datadog.android.core.configuration.Credentials
import com.datadog.android.privacy.TrackingConsent

object Datadog {
    var credentials: Credentials? = null
        private set
    var configuration: Configuration? = null
        private set
    var trackingConsent: TrackingConsent? = null
        private set

    fun initialize(context: Context, credentials: Credentials, configuration: Configuration, trackingConsent: TrackingConsent) {
        this.credentials = credentials
        this.configuration = configuration
        this.trackingConsent = trackingConsent
    }
}
