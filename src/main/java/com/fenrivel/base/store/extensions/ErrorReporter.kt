package com.fenrivel.base.store.extensions

import android.content.Context
import com.fenrivel.base.constants.Error
import logging.Logger2
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * Send an error to the callback context
 * @param error The error to send
 * @param callbackContext The callback context to send the error to
 * @receiver The context of the application
 */
fun Context.sendError(error: Error, callbackContext: CallbackContext) {
    val json = JSONObject()
    // If building or sending the JSON fails, a plain string error is sent instead, so the callback
    // still gets a reply.
    try {
        json.put("code", error.code)
        json.put("description", error.description)
        Logger2.error(this, "${error.description}:  ${error.code}", true)
        callbackContext.error(json)
    } catch (e: Exception) {
        e.printStackTrace()
        callbackContext.error("Error occurred but failed to create the error object!")
    }
}
