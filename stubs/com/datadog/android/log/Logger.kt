// Stand-in for the log service's (Datadog) logger: it keeps the attributes and the entries it is
// given and sends nothing over the network.
package com.datadog.android.log

open class Logger(val loggerName: String?, val serviceName: String?) {

    data class Entry(val level: Int, val message: String, val throwable: Throwable?)

    val attributes = linkedMapOf<String, String?>()
    val entries = mutableListOf<Entry>()

    fun addAttribute(key: String, value: String?) {
        attributes[key] = value
    }

    open fun log(level: Int, message: String, throwable: Throwable? = null) {
        entries += Entry(level, message, throwable)
    }

    class Builder {
        private var loggerName: String? = null
        private var serviceName: String? = null

        /**
         * These four setters ignore their argument here, where the SDK's builder turns each
         * feature on or off.
         */
        fun setNetworkInfoEnabled(enabled: Boolean) = this
        fun setLogcatLogsEnabled(enabled: Boolean) = this
        fun setDatadogLogsEnabled(enabled: Boolean) = this
        fun setBundleWithTraceEnabled(enabled: Boolean) = this
        fun setLoggerName(name: String) = apply { loggerName = name }
        fun setServiceName(name: String) = apply { serviceName = name }
        fun build() = Logger(loggerName, serviceName)
    }
}
