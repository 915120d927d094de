/*
 * Sends a purchase to the server for validation and uses the HTTP status to choose between
 * consuming the purchase and reporting an error to the Cordova callback. The request carries a
 * JSON string that holds Base64 forms of the purchase data and signature, together with the
 * transaction id, and is authorised with the current user's token. The call is asynchronous, so
 * control returns at once and the outcome is handled later in onResponse or onFailure. The success
 * path and two recognised 400 error codes end in consumePurchase, and the other handled outcomes
 * end in sendError on the same callbackContext.
 */
package com.fenrivel.base.store.extensions

import android.app.Activity
import android.content.Context
import android.util.Base64
import com.android.billingclient.api.BillingClient
import com.fenrivel.base.constants.Error
import com.fenrivel.base.constants.ServerLogMessage
import com.fenrivel.base.requests.api.RetrofitClient
import com.fenrivel.base.store.ValidatePurchaseModel
import currentuser.CurrentUserManager
import logging.logMessage
import okhttp3.ResponseBody
import org.apache.cordova.CallbackContext
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sends the Base64-encoded purchase data and signature to the server for validation and
 * consumes the purchase when the server accepts it or reports it as already processed or not found.
 */
fun BillingClient.validateReceipt(
    purchaseData: String,
    purchaseProductId: String,
    signature: String,
    purchaseToken: String,
    transactionId: String,
    activity: Activity,
    context: Context,
    callbackContext: CallbackContext,
) {
    val receipt = JSONObject()
    // Kotlin's toByteArray encodes as UTF-8. NO_WRAP keeps each Base64 value on one line with no
    // embedded line breaks.
    val dataB64 = Base64.encodeToString(purchaseData.toByteArray(), Base64.NO_WRAP)
    val signatureB64 = Base64.encodeToString(signature.toByteArray(), Base64.NO_WRAP)
    receipt.put("data", dataB64)
    receipt.put("signature", signatureB64)
    // The receipt goes to the model as JSON text from toString(), not as a nested object.
    val receiptApi = RetrofitClient.apiInterface
    receiptApi.validatePurchase(
        CurrentUserManager.token,
        ValidatePurchaseModel(receipt.toString(), transactionId),
    ).enqueue(
        object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // 200 and 204 count as success, 400 is examined by its body's error code, and
                // every other status is treated as a failure.
                when (response.code()) {
                    200, 204 -> {
                        context.logMessage("Validated. Consume now")
                        // Consumes the purchase using the same token, product id and data that
                        // were just validated.
                        consumePurchase(
                            purchaseToken,
                            purchaseProductId,
                            purchaseData,
                            false,
                            activity,
                            context,
                            callbackContext,
                        )
                    }
                    400 -> {
                        try {
                            val errorBody = response.errorBody()
                            // The error body is read once with string(). A null body gives a null
                            // string.
                            val string = errorBody?.string()
                            // An empty body string fails this test, so neither consumePurchase nor
                            // sendError runs for it.
                            if (string != "" || (string?.length
                                    ?: 0) > 0
                            ) {
                                context.logMessage("errorBody $string")

                                try {
                                    val responseError = JSONObject(string)
                                    // getString throws if the body has no "code" field. The catch
                                    // below then reports FailedToValidateReceipt.
                                    val errorCode = responseError.getString("code")
                                    context.logMessage("400 with code $errorCode")
                                    // Both alreadyProcessed and notFound are logged as validation
                                    // failures with their own error, yet the purchase is still
                                    // consumed.
                                    if (errorCode == "alreadyProcessed") {
                                        context.logMessage(Error.AlreadyProcessed.description)
                                        logPurchase(
                                            context,
                                            ServerLogMessage.STORE_PURCHASE_VALIDATION_FAILED,
                                            Error.AlreadyProcessed,
                                            purchaseData,
                                        )
                                        consumePurchase(
                                            purchaseToken,
                                            purchaseProductId,
                                            purchaseData,
                                            false,
                                            activity,
                                            context,
                                            callbackContext,
                                        )
                                    } else if (errorCode == "notFound") {
                                        logPurchase(
                                            context,
                                            ServerLogMessage.STORE_PURCHASE_VALIDATION_FAILED,
                                            Error.MissingPurchaseData,
                                            purchaseData,
                                        )
                                        consumePurchase(
                                            purchaseToken,
                                            purchaseProductId,
                                            purchaseData,
                                            false,
                                            activity,
                                            context,
                                            callbackContext,
                                        )
                                    } else {
                                        // Any other 400 error code, such as an unknown string, is
                                        // reported as FailedToValidateReceipt without being logged
                                        // through logPurchase.
                                        context.sendError(
                                            Error.FailedToValidateReceipt,
                                            callbackContext,
                                        )
                                    }
                                } catch (exception: Exception) {
                                    context.sendError(
                                        Error.FailedToValidateReceipt,
                                        callbackContext,
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            // Covers failures while reading the error body itself.
                            context.sendError(
                                Error.FailedToValidateReceipt,
                                callbackContext,
                            )
                        }
                    }
                    else -> {
                        // Any other status, for example 401 or 500, is logged as
                        // UnknownValidationError and reported as FailedToValidateTransaction, a
                        // different error from the 400 paths.
                        logPurchase(
                            context,
                            ServerLogMessage.STORE_PURCHASE_VALIDATION_FAILED,
                            Error.UnknownValidationError,
                            purchaseData,
                        )
                        context.sendError(
                            Error.FailedToValidateTransaction,
                            callbackContext,
                        )
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // Runs when no HTTP response was obtained. It is reported with the same error as a
                // malformed 400.
                context.sendError(Error.FailedToValidateReceipt, callbackContext)
            }
        },
    )
}
