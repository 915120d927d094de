package com.fenrivel.base.store.extensions

import android.content.Context
import android.net.Uri
import com.fenrivel.base.constants.Error
import com.fenrivel.base.constants.ServerLogMessage
import com.fenrivel.base.requests.api.RetrofitClient
import com.google.firebase.crashlytics.FirebaseCrashlytics
import currentuser.CurrentUserManager
import logging.Logger2
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Log a purchase to the server
 * @param context The context of the app
 * @param message The log message to send
 * @param error The error that occurred. If not null, its description is added to the sent data
 * @param purchaseData The data of the purchase
 */
fun logPurchase(
    context: Context,
    message: ServerLogMessage,
    error: Error?,
    purchaseData: String?
) {
    val urlBuilder = Uri.Builder()

    val data = JSONObject()
    // Malformed purchaseData is logged and dropped. The log is still sent with whatever was added
    // before, such as the error.
    try {
        if (error != null)
            data.put("error", error.description)
        if (purchaseData != null)
            data.put("purchaseData", JSONObject(purchaseData))
    } catch (e: Exception) {
        Logger2.debug(context, e.toString())
    }
    urlBuilder.appendQueryParameter("message", message.value())
    // The whole JSON travels as one query parameter. Its quotes, braces and any '=' or '&' are
    // percent-encoded, so the split below stays unambiguous.
    urlBuilder.appendQueryParameter("data", data.toString())
    Logger2.info(
        context,
        "Sending purchase log request -> message: $message\ndata: $data purchaseData = $purchaseData"
    )
    // Convert the url to a map
    val body = urlBuilder.build().encodedQuery!!.split("&").associate {
        // Values stay percent-encoded because encodedQuery is used.
        val (left, right) = it.split("=")
        left to right
    }


    RetrofitClient.apiInterface.sendPurchaseLog(
        CurrentUserManager.token,
        body
    ).enqueue(object : Callback<ResponseBody> {
        // The response is only logged. Any status code ends the request with no retry.
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            Logger2.info(context, "LOG RESPONSE CODE: ${response.code()}")
            if (response.body() != null)
                Logger2.info(context, "LOG RESPONSE RESULT: ${response.body()}")
        }

        // Failures go to the log and Crashlytics only. The caller is never told.
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            Logger2.error(context,"LOG PURCHASE FAILED: ${t.message}", true)
            FirebaseCrashlytics.getInstance().recordException(t)
        }
    })
}
