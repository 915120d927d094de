/*
 * Connects Cordova calls to the Facebook SDK for login, logout, Graph GET requests, app request
 * dialogs and link sharing. initialize must run first, because it sets the context, the activity
 * and the CallbackManager that every other path uses. execute reads the action from args[0] and
 * dispatches it. Each handler answers the caller through sendSuccess or sendError as JSON. Results
 * from login and dialogs only arrive if the host forwards onActivityResult to this object. While
 * the SDK is not initialized, calls return without answering the callback at all.
 */
package com.fenrivel.base.social

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.fenrivel.base.constants.FacebookConnectError
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.share.model.GameRequestContent
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.GameRequestDialog
import com.facebook.share.widget.ShareDialog
import logging.Logger2
import org.apache.cordova.CallbackContext
import org.json.JSONArray
import org.json.JSONObject
import com.fenrivel.base.R

class FacebookConnect {

    /**
     * These three fields are assigned only in initialize, so any use before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private lateinit var activity: Activity
    private lateinit var callbackManager: CallbackManager

    /**
     * Any permission starting with one of these prefixes counts as a write permission:
     * "publish_actions" is write, "email" is read.
     */
    private val publishPermission = "publish"
    private val managePermission = "manage"
    /**
     * These exact names count as write permissions even though they match neither prefix.
     */
    private val otherPublishPermissions = object : HashSet<String>() {
        init {
            add("ads_management")
            add("create_event")
            add("rsvp_event")
        }
    }

    /**
     * The message field is required. If it is missing, the outer catch only logs, and the callback
     * is never answered. On success the caller receives {request: id, to: [recipients]}. Cancel
     * and error each produce a coded error.
     */
    private fun handleAppRequest(data: JSONObject, callbackContext: CallbackContext) {
        try {
            val message = data.getString("message")
            val gameRequestDialog = GameRequestDialog(activity)
            val requestCallback = object : FacebookCallback<GameRequestDialog.Result> {
                override fun onSuccess(result: GameRequestDialog.Result) {
                    try {
                        val response: JSONObject = JSONObject()
                        val resultRecipients = JSONArray(result.requestRecipients)
                        response.put("request", result.requestId)
                        response.put("to", resultRecipients)

                        sendSuccess(response, callbackContext)
                    } catch (e: Exception) {
                        Logger2.logException(activity, e, false)
                    }
                }

                override fun onCancel() {
                    sendError(FacebookConnectError.APPREQUEST_CANCELED.code, FacebookConnectError.APPREQUEST_CANCELED.description, callbackContext)
                }

                override fun onError(error: FacebookException) {
                    sendError(FacebookConnectError.APPREQUEST_ERROR.code, error.localizedMessage, callbackContext)
                }
            }
            // The callback is registered on the shared callbackManager, so it fires only after
            // onActivityResult passes the dialog result through.
            gameRequestDialog.registerCallback(callbackManager, requestCallback)

            val builder: GameRequestContent.Builder = GameRequestContent.Builder()
            try {
                // The "to" field is optional and split on commas, so "12,34" becomes ["12","34"].
                // If it is absent, the failure is logged and the dialog opens with no preset
                // recipients.
                val recipients = data.getString("to")
                builder.setRecipients(listOf(*recipients.split(",").toTypedArray()))
            } catch (e: Exception) {
                Logger2.logException(activity, e, false)
            }

            builder.setMessage(message)
            // This filter limits the selectable friends to people who do not use the app.
            builder.setFilters(GameRequestContent.Filters.APP_NON_USERS)

            gameRequestDialog.show(builder.build())
        } catch (e: Exception) {
            Logger2.logException(activity, e, false)
        }
    }

    private fun handleGetLoginStatus(callbackContext: CallbackContext?) {
        sendSuccess(buildLoginStatus(), callbackContext)
    }

    /**
     * Returns {status: "unknown"} when there is no current token. Otherwise it returns "connected"
     * plus the token, the user ID and the comma-joined scopes. If an exception is thrown partway,
     * the response built so far is returned.
     */
    private fun buildLoginStatus(): JSONObject {
        val response: JSONObject = JSONObject()

        try {
            if (AccessToken.getCurrentAccessToken() == null) {
                response.put("status", "unknown")
                return response
            }

            val authResponse = JSONObject()
            authResponse.put("accessToken", AccessToken.getCurrentAccessToken()!!.token)
            authResponse.put("userID", AccessToken.getCurrentAccessToken()!!.userId)
            authResponse.put("grantedScopes", AccessToken.getCurrentAccessToken()!!.permissions.joinToString(","))

            response.put("status", "connected")
            response.put("authResponse", authResponse)
        } catch (t: Exception) {
            t.printStackTrace()
        }

        return response
    }

    /**
     * A null permission is never treated as a write permission.
     */
    private fun isWritePermission(permission: String?): Boolean {
        return (permission != null) && (permission.startsWith(publishPermission)
                || permission.startsWith(managePermission)
                || otherPublishPermissions.contains(permission))
    }

    /**
     * If any permission is a write permission, only the publish set is requested and the read set
     * is dropped. For example, ["email","publish_actions"] requests only publish_actions.
     */
    private fun requestLogin(permissions: List<String>, callbackContext: CallbackContext?) {
        if (!FacebookSdk.isInitialized()) {
            return
        }

        // Putting the permissions in sets removes any duplicates passed in.
        val readPermissions = HashSet<String>(permissions.size)
        val publishPermissions = HashSet<String>(permissions.size)
        try {
            for (i in permissions.indices) {
                if (isWritePermission(permissions[i])) {
                    publishPermissions.add(permissions[i])
                } else {
                    readPermissions.add(permissions[i])
                }
            }
        } catch (e: Exception) {
            Logger2.logException(activity, e, false)
        }

        val loginManager = LoginManager.getInstance()
        // A new callback is registered on the LoginManager singleton on every call, against the
        // current callbackManager.
        loginManager.registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    // Without a callbackContext the success result is discarded. Cancel and error
                    // still reach sendError, which logs the missing context.
                    if (callbackContext != null) {
                        try {
                            val authResponse = JSONObject()
                            authResponse.put("accessToken", loginResult.accessToken.token)
                            authResponse.put("userID", loginResult.accessToken.userId)

                            // Every scope is preceded by a comma, and the leading one is dropped,
                            // for example "email,public_profile", as getLoginStatus gives them.
                            var scopes = ""
                            for (s in loginResult.accessToken.permissions) {
                                scopes += "," + s
                            }
                            authResponse.put("grantedScopes", scopes.removePrefix(","))

                            val status = JSONObject()
                            status.put("status", "connected")
                            status.put("authResponse", authResponse)
                            callbackContext.success(status)
                        } catch (e: Exception) {
                            Logger2.logException(activity, e, false)
                        }
                    }
                }

                override fun onCancel() {
                    sendError(FacebookConnectError.LOGIN_CANCELLED.code, FacebookConnectError.LOGIN_CANCELLED.description, callbackContext)
                }

                override fun onError(error: FacebookException) {
                    sendError(FacebookConnectError.UNKNOWN.code, error.localizedMessage, callbackContext)
                }
            })

        if (publishPermissions.size > 0) {
            loginManager.logInWithPublishPermissions(activity, publishPermissions)
        } else {
            loginManager.logInWithReadPermissions(activity, readPermissions)
        }
    }

    /**
     * Uses the current access token. The response callback sends the Graph error message if there
     * is one. Otherwise it sends the JSON body, and nothing at all if the body is null. A method
     * other than lowercase "get" or "post" is logged, and the caller is never answered.
     */
    private fun executeGraphRequest(data: JSONObject, method: String, path: String, callbackContext: CallbackContext) {
        try {
            val request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                path
            ) { response ->
                val errorMessage = response.error?.errorMessage
                if (errorMessage != null)
                    sendError(FacebookConnectError.GRAPH_PATH_RESPONSE.code, errorMessage, callbackContext)
                else
                    response.jsonObject?.let { sendSuccess(it, callbackContext) }
            }
            when (method) {
                "get" -> request.httpMethod = HttpMethod.GET
                "post" -> request.httpMethod = HttpMethod.POST
                else -> {
                    Logger2.logMessage(activity, "Unknown Graph request method. Use 'GET' or 'SET' ", false)
                    return
                }
            }

            val params = Bundle()
            try {
                // A missing "limit" is ignored silently, so the request goes out with no
                // parameters.
                params.putString("limit", data.getString("limit"))
            } catch (_: Exception) {
            }

            request.parameters = params
            // The call returns at once. The response lambda runs later and answers the
            // callbackContext then.
            request.executeAsync()
        } catch (e: Exception) {
            Logger2.logException(activity, e, false)
        }
    }

    /**
     * An action that matches no branch falls through and is never answered.
     */
    private fun dispatchAction(action: String, args: JSONArray, callbackContext: CallbackContext) {
        if (!FacebookSdk.isInitialized()) {
            return
        }

        when (action) {
            "login" -> try {
                // Expects args[0].data.permissions to be an array of strings. A parse failure is
                // logged and answered with the unknown error.
                val array = args.getJSONObject(0).getJSONObject("data").getJSONArray("permissions")
                val permissions: MutableList<String> = ArrayList()
                for (i in 0 until array.length()) {
                    permissions.add(array.getString(i))
                }

                requestLogin(permissions, callbackContext)
            } catch (e: Exception) {
                Logger2.logException(activity, e, false)
                sendError(FacebookConnectError.UNKNOWN.code, FacebookConnectError.UNKNOWN.description, callbackContext)
            }
            "logout" -> logout()
            "api" -> try {
                // Expects args[0].data to carry a params object plus method and path strings. A
                // parse failure is only logged and sends no error.
                val data = args.getJSONObject(0).getJSONObject("data")
                handleApiCall(
                    data.getJSONObject("params"),
                    data.getString("method"),
                    data.getString("path"),
                    callbackContext
                )
            } catch (e: Exception) {
                Logger2.logException(activity, e, false)
            }
            "ui" -> try {
                // A missing data or params object is logged only, and the callback stays
                // unanswered.
                val data = args.getJSONObject(0).getJSONObject("data")
                handleUi(
                    data.getJSONObject("params"),
                    callbackContext
                )
            } catch (e: Exception) {
                Logger2.logException(activity, e, false)
            }
            "getLoginStatus" -> handleGetLoginStatus(callbackContext)
        }
    }

    /**
     * The error always has the shape {code, description}. With a null callbackContext the error is
     * only logged.
     */
    private fun sendError(errorCode: Int, errorDescription: String, callbackContext: CallbackContext?) {
        if (callbackContext != null) {
            try {
                val error = JSONObject()
                error.put("code", errorCode)
                error.put("description", errorDescription)

                callbackContext.error(error)
            } catch (e: Exception) {
                Logger2.logException(activity, e, false)
            }
        } else {
            Logger2.logMessage(activity, "CallbackContext is missing. Callback is ignored.", false)
        }
    }

    /**
     * With a null callbackContext the result is dropped and a message is logged instead.
     */
    private fun sendSuccess(result: JSONObject, callbackContext: CallbackContext?) {
        if (callbackContext != null) {
            try {
                callbackContext.success(result)
            } catch (e: Exception) {
                Logger2.logException(activity, e, false)
            }
        } else {
            Logger2.logMessage(activity, "CallbackContext is missing. Callback is ignored.", false)
        }
    }

    /**
     * An empty href falls back to the default_share_url string resource. AUTOMATIC mode lets the
     * SDK pick how the dialog is shown. No result is ever sent back to the caller.
     */
    private fun shareLink(data: JSONObject) {
        try {
            var href = data.getString("href")
            if (href.length == 0)
                href = context.getResources().getString(R.string.default_share_url)

            val content = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(href))
                .build()

            ShareDialog(activity).show(content, ShareDialog.Mode.AUTOMATIC)
        } catch (e: Exception) {
            Logger2.logException(activity, e, false)
        }
    }

    /**
     * "share" and "share_open_graph" both go to shareLink. An unknown method or a missing "method"
     * key is logged, and no answer is sent.
     */
    private fun handleUi(data: JSONObject, callbackContext: CallbackContext) {
        try {
            when (data.getString("method")) {
                "apprequests" -> handleAppRequest(data, callbackContext)
                "share" -> shareLink(data)
                "share_open_graph" -> shareLink(data)
                else -> {
                    Logger2.logMessage(activity, "Unknown Facebook UI method", false)
                    return
                }
            }
        } catch (e: Exception) {
            Logger2.logException(activity, e, false)
        }
    }

    /**
     * Only "get" reaches executeGraphRequest. Any other method string does nothing, and the
     * callback is never answered.
     */
    fun handleApiCall(data: JSONObject, method: String, path: String, callbackContext: CallbackContext) {
        when (method) {
            "get" -> executeGraphRequest(data, method, path, callbackContext)
            "post" -> {
                // POST requests are not executed
            }
        }
    }

    /**
     * Logs out through the SDK without answering any callback.
     */
    fun logout() {
        LoginManager.getInstance().logOut()
    }

    /**
     * The host activity must call this from its own onActivityResult, or the registered login and
     * dialog callbacks never fire.
     */
    fun onActivityResult(requestCode: Int, responseCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, responseCode, data)
    }

    /**
     * args[0] must hold an "action" string. If it does not, the failure is logged and nothing is
     * answered.
     */
    fun execute(args: JSONArray, callbackContext: CallbackContext) {
        if (!FacebookSdk.isInitialized()) {
            return
        }

        try {
            dispatchAction(args.getJSONObject(0).getString("action"), args, callbackContext)
        } catch (e: Exception) {
            Logger2.logException(activity, e, false)
        }
    }

    /**
     * Each call creates a fresh CallbackManager. Callbacks registered on an earlier manager stop
     * receiving results from onActivityResult.
     */
    fun initialize(context: Context, activity: Activity) {
        try {
            this.context = context
            this.activity = activity

            callbackManager = CallbackManager.Factory.create()
        } catch (e: Exception) {
            Logger2.logException(this.activity, e, false)
        }
    }
}
