// Stand-in for the Facebook SDK's sign-in token, graph request and their errors: the current token
// is the one the login stand-in (LoginManager) last granted; a graph request answers from the data
// held here for its path, or with an error when none is held.
package com.facebook

import android.os.Bundle
import org.json.JSONObject

class AccessToken(private val token: String, private val userId: String, private val permissions: Set<String>) {

    fun w(): String = token

    fun x(): String = userId

    fun o(): Set<String> = permissions

    companion object {
        private var current: AccessToken? = null

        @JvmStatic
        fun getCurrentAccessToken(): AccessToken? = current

        @JvmStatic
        fun setCurrentAccessToken(accessToken: AccessToken?) {
            current = accessToken
        }
    }
}

open class FacebookException(message: String?) : RuntimeException(message)

enum class HttpMethod { GET, POST }

class FacebookRequestError(private val errorMessage: String) {
    fun h(): String = errorMessage
}

class GraphResponse(private val error: FacebookRequestError?, private val jsonObject: JSONObject?) {
    fun b(): FacebookRequestError? = error

    fun c(): JSONObject? = jsonObject
}

class GraphRequest private constructor(private val graphPath: String?, private val callback: Callback?) {

    var httpMethod: HttpMethod = HttpMethod.GET
    var parameters: Bundle = Bundle()

    fun interface Callback {
        fun onCompleted(response: GraphResponse)
    }

    /** Runs the request and hands its response to the callback. */
    fun l(): GraphResponse {
        val body = graphData[graphPath]
        val response = if (body != null) GraphResponse(null, body)
        else GraphResponse(FacebookRequestError("Unknown path components: /$graphPath"), null)
        callback?.onCompleted(response)
        return response
    }

    companion object {
        /** The graph's data by path, as a test or a start puts it. */
        val graphData = mutableMapOf<String, JSONObject>()

        @JvmStatic
        fun x(accessToken: AccessToken?, graphPath: String?, callback: Callback?) = GraphRequest(graphPath, callback)
    }
}
