/*
 * Holds the identifiers for an ad session and serializes them as a JSON object by string
 * concatenation. Each value is inserted between quotes as it is, and device is inserted unquoted
 * from its own toString, which must therefore produce a JSON value.
 */
package app.vast

class AdSessionInfo(
    val adUnitId: String,
    val adapterVersion: String,
    val adapterName: String,
    val appVersion: String,
    val appBundle: String,
    val device: DeviceInfo,
) {
    override fun toString(): String =
        "{\"ad_unit_id\":\"$adUnitId\"," +
        "\"adapter_version\":\"$adapterVersion\"," +
        "\"adapter_name\":\"$adapterName\"," +
        "\"app_version\":\"$appVersion\"," +
        "\"app_bundle\":\"$appBundle\"," +
        "\"device\":$device}"
}
