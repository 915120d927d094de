/*
 * Parses a JSON ad response string and keeps only vast_url, which org.json's optString returns as
 * an empty string when the key is absent. Malformed input throws from the JSONObject constructor.
 */
package app.vast

import org.json.JSONObject

class AdResponse(jsonString: String) {
    val vastUrl: String
    init {
        val json = JSONObject(jsonString)
        json.optString("ad_request_id")
        vastUrl = json.optString("vast_url")
    }
}
