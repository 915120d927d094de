package com.fenrivel.base.store.extensions

import android.content.Context
import android.net.Uri
import com.android.billingclient.api.ProductDetails
import com.fenrivel.base.constants.Error
import com.fenrivel.base.requests.api.RetrofitClient
import com.fenrivel.utils.helpers.AppPreferences
import currentuser.CurrentUserManager
import com.google.gson.JsonElement
import logging.Logger2
import okhttp3.ResponseBody
import org.apache.cordova.CallbackContext
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Request a purchase to the server and get the purchase identifier, allowing the payment to be made
 * @param context The context of the app
 * @param callbackContext The callback context
 * @param itemId The item id
 * @param storeId The store id
 * @param receiverId The id of the receiver of the purchase
 * @param exchangeData The data to exchange with the server
 * @param onSuccess A function to call if the purchase is requested successfully
 * @param onFail A function to call if the purchase request fails
 */
fun requestPurchase(
    context: Context,
    callbackContext: CallbackContext,
    product: ProductDetails,
    storeId: String,
    itemId: String,
    receiverId: String,
    exchangeData: JsonElement?,
    onSuccess: (purchaseId: String) -> Unit,
    onFail: () -> Unit
) {

    // Get the price info of the product
    val productPrice = product.oneTimePriceAsProductPrice()
    // Create the request parameters
    val urlBuilder = Uri.Builder()
    // Add the parameters to the request
    urlBuilder.appendQueryParameter("storeId", storeId)
    urlBuilder.appendQueryParameter("itemId", itemId)
    urlBuilder.appendQueryParameter("receiverId", receiverId)
    // The price is the decimal value from micros as Double.toString, for example "4.99" from
    // 4990000.
    urlBuilder.appendQueryParameter("price", productPrice.price.toString())
    urlBuilder.appendQueryParameter("currency", productPrice.currency)
    // This is logged before exchangeData is appended, so that field never appears here.
    Logger2.info(context, "requestParams: $urlBuilder")
    // Add the exchange data to the request if it exists
    if (exchangeData != null && !exchangeData.isJsonNull) {
        // exchangeData is sent only when it is non-null and not JSON null.
        urlBuilder.appendQueryParameter("exchangeData", exchangeData.toString())
    }

    // Convert the url to a map
    val body = urlBuilder.build().encodedQuery!!.split("&").associate {
        // appendQueryParameter percent-encodes '&' and '=', so these splits are unambiguous. The
        // values stay percent-encoded because encodedQuery is used.
        val (left, right) = it.split("=")
        left to right
    }

    // Initiate the purchase
    RetrofitClient.apiInterface.initiatePurchase(
        CurrentUserManager.token,
        body
    ).enqueue(object : Callback<ResponseBody> {
        override fun onResponse(
            call: Call<ResponseBody>,
            response: Response<ResponseBody>
        ) {
            if (response.code() == 200 || response.code() == 204) {
                // The raw body is stored first and then read back from preferences, so the parsed
                // JSON is the stored copy.
                AppPreferences.setLastInitiatedPurchase(
                    response.body()?.string()
                )
                val initiatedPurchase =
                    JSONObject(AppPreferences.getLastInitiatedPurchase())
                Logger2.info(context, "initiatedPurchase: $initiatedPurchase")
                val purchaseId = initiatedPurchase.getString("transactionId")
                onSuccess(purchaseId)
            } else {
                // Any code other than 200 or 204 runs onFail first and then sends
                // FailedToInitiatePurchase to the callback.
                onFail()
                context.sendError(Error.FailedToInitiatePurchase, callbackContext)
            }
        }

        // A transport failure is handled the same way as a rejected response.
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            onFail()
            context.sendError(Error.FailedToInitiatePurchase, callbackContext)
        }
    })
}
