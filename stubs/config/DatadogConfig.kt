// Stand-in for the log service's (Datadog) configuration of its RUM feature.
package config

class DatadogConfig {
    class RumFeatures {
        class RumConfiguration(private val endpointUrl: String) {
            fun getEndpointUrl() = endpointUrl
        }
    }
}
