// Stand-in for the Facebook SDK's sign-in token, graph request and their errors: the current token
// is the one the login stand-in (LoginManager) last granted; a graph request answers from the data
// held here for its path, or with an error when none is held.
package com.facebook

import android.os.Bundle
import org.json.JSONObject

class AccessToken(val token: String, val userId: String, val permissions: Set<String>) {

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

class FacebookRequestError(val errorMessage: String)

class GraphResponse(val error: FacebookRequestError?, val jsonObject: JSONObject?)

class GraphRequest private constructor(private val graphPath: String?, private val callback: Callback?) {

    var httpMethod: HttpMethod = HttpMethod.GET
    var parameters: Bundle = Bundle()

    fun interface Callback {
        fun onCompleted(response: GraphResponse)
    }

    /** Runs the request and hands its response to the callback. */
    fun executeAsync(): GraphResponse {
        // This runs at once on the calling thread and ignores the token, method and parameters,
        // where the SDK's executeAsync sends the request in the background and returns a task.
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
        fun newGraphPathRequest(accessToken: AccessToken?, graphPath: String?, callback: Callback?) = GraphRequest(graphPath, callback)
    }
}
