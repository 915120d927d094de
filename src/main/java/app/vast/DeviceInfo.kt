/*
 * Holds a fixed snapshot of device, locale, network and screen details, which toString renders as
 * one JSON object string.
 */
package app.vast

class DeviceInfo(manufacturer: String,
                          model: String,
                          osVersion: String,
                          language: String,
                          carrier: String,
                          connectionType: String,
                          userAgent: String,
                          advertisingId: String,
                          screenWidth: Int,
                          screenHeight: Int) {

    /**
     * This value is not taken from the constructor and is always written under the os_type key.
     */
    val osType = "Android"

    val manufacturer = manufacturer
    val model = model
    val osVersion = osVersion
    val language = language
    val carrier = carrier
    val connectionType = connectionType
    val userAgent = userAgent
    val advertisingId = advertisingId
    val screenWidth = screenWidth
    val screenHeight = screenHeight


    /**
     * Builds the JSON by plain concatenation in a fixed key order. String fields are quoted, while
     * width and height are written bare as numbers in a nested object, e.g.
     * "screen":{"width":1080,"height":1920}.
     */
    override fun toString(): String {
        return "{" +
                "\"manufacturer\":\"$manufacturer\"," +
                "\"model\":\"$model\"," +
                "\"os_type\":\"$osType\"," +
                "\"os_version\":\"$osVersion\"," +
                "\"language\":\"$language\"," +
                "\"carrier\":\"$carrier\"," +
                "\"connection_type\":\"$connectionType\"," +
                "\"user_agent\":\"$userAgent\"," +
                "\"advertising_id\":\"$advertisingId\"," +
                "\"screen\":{\"width\":$screenWidth,\"height\":$screenHeight}" +
                "}"
    }

}
