/*
 * Renders the init request as JSON in toString. Each string is written between quotes under a
 * snake_case key, and the device's own toString is inserted as a nested value.
 */
package app.vast

/**
 * Body of the init request; like [AdSessionInfo], device is inserted as its own JSON.
 */
internal class InitRequest(
    val adapterVersion: String,
    val adapterName: String,
    val appVersion: String,
    val appBundle: String,
    val device: DeviceInfo,
) {
    override fun toString(): String =
        "{\"adapter_version\":\"$adapterVersion\"," +
        "\"adapter_name\":\"$adapterName\"," +
        "\"app_version\":\"$appVersion\"," +
        "\"app_bundle\":\"$appBundle\"," +
        "\"device\":$device}"
}
