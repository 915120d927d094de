/*
 * Numeric codes 0 to 4 with texts for Facebook bridge failures; UNKNOWN takes code 0.
 */
package com.fenrivel.base.constants

/**
 * The errors the Facebook bridge reports as {code, description}.
 */
enum class FacebookConnectError(val code: Int, val description: String) {
    UNKNOWN(0, "Unknown error"),
    LOGIN_CANCELLED(1, "Login cancelled"),
    APPREQUEST_CANCELED(2, "App request cancelled"),
    APPREQUEST_ERROR(3, "App request failed"),
    GRAPH_PATH_RESPONSE(4, "Graph request failed")
}
