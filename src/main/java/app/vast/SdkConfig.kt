/*
 * Parses the init response once, in the constructor, into read-only fields.
 */
package app.vast

import com.eltetor.mobileadssdk.internal.LogLevel
import org.json.JSONObject

/**
 * The init response. JSONObject throws on malformed input; a missing timeout reads as 0 (the
 * default) and a missing flag as false.
 */
class SdkConfig(jsonString: String) {
    val canContinue: Boolean
    val loadTimeout: Int
    val maxTimeout: Int
    val readTimeout: Int
    val omsdkEnabled: Boolean
    val dataDogLevel: LogLevel

    init {
        val json = JSONObject(jsonString)
        canContinue = json.optBoolean("can_continue")
        loadTimeout = json.optInt("load_timeout")
        maxTimeout = json.optInt("max_timeout")
        readTimeout = json.optInt("read_timeout")
        omsdkEnabled = json.optBoolean("omsdk_enabled")
        // A missing data_dog_level is read as 0 and passed to LogLevel.fromValue like any other
        // value.
        dataDogLevel = LogLevel.fromValue(json.optInt("data_dog_level"))
    }
}
