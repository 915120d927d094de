/*
 * Finishes a purchase for the Cordova caller. A product whose id appears in the store's in-app
 * list is consumed through Play Billing, and the result is logged and reported as success or as a
 * consume error; any other product is reported as success at once. Success replies carry the last
 * initiated purchase stored in preferences, when there is one.
 */
package com.fenrivel.base.store.extensions

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.fenrivel.base.R
import com.fenrivel.base.constants.Error
import com.fenrivel.base.constants.ServerLogMessage
import com.fenrivel.base.store.Store
import com.fenrivel.utils.helpers.AppPreferences
import com.fenrivel.utils.helpers.DialogHelper
import logging.info
import org.apache.cordova.CallbackContext
import org.json.JSONObject

fun BillingClient.consumePurchase(
    purchaseToken: String,
    purchaseProductId: String,
    purchaseData: String,
    silentOperation: Boolean,
    activity: Activity,
    context: Context,
    callbackContext: CallbackContext
) {

    // Verify if the item purchased is one of the in-app products.
    val isConsumable = Store.getStore().getInAppProductList().filter {
        // Any entry with an exactly equal product id makes the purchase consumable.
        it.productId == purchaseProductId
    }.isNotEmpty()

    // The item purchased can be consumed.
    if (isConsumable) {
        context.info("The item $purchaseToken must be consumed")

        // Create the Google Params that will be used to consume the purchase.
        val acknowledgePurchaseParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()

        this.consumeAsync(acknowledgePurchaseParams) { billingResult, token ->
            onConsumeResult(
                applicationContext = context,
                purchaseData = purchaseData,
                callbackContext = callbackContext,
                silentOperation = silentOperation,
                currentActivity = activity,
                billingResult = billingResult,
                token = token
            )
        }
    } else {
        // The item is not in the in-app product list, nothing to consume.

        callbackContext.sendSuccess()
    }
}

private fun onConsumeResult(
    applicationContext: Context,
    purchaseData: String,
    callbackContext: CallbackContext,
    silentOperation: Boolean,
    currentActivity: Activity,
    billingResult: BillingResult,
    token: String
) {
    // The current purchase has been consumed, thus the user can buy it again.
    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
        applicationContext.info("Item consumed! Token: $token")

        logPurchase(applicationContext, ServerLogMessage.STORE_PURCHASE_TRANSACTION_COMPLETE, null, purchaseData)

        // The caller gets success before the optional dialog appears, so the reply does not wait
        // on the user.
        callbackContext.sendSuccess()


        // Silent operations skip the dialog; otherwise it is posted to the UI thread, where
        // Android views must be shown.
        if (!silentOperation) {
            // Show dialog
            currentActivity.runOnUiThread {
                showConsumedDialog(applicationContext, currentActivity)
            }
        }

        // The purchase could not be consumed.
    } else {
        // On any response code other than OK the purchase stays unconsumed, and the failure is
        // logged with the same purchase data before the error reply.
        logPurchase(applicationContext, ServerLogMessage.STORE_PURCHASE_CONSUME_FAILED, null, purchaseData)

        applicationContext.sendError(Error.FailedToConsumePurchase, callbackContext)
    }
}

private fun showConsumedDialog(
    applicationContext: Context,
    currentActivity: Activity
) {
    // Display a standard dialog.
    DialogHelper.showDialog(
        applicationContext.resources.getString(R.string.item_consumed_title),
        applicationContext.resources.getString(R.string.item_consumed_message),
        applicationContext.resources.getString(R.string.item_consumed_button),
        { noOp() },
        null,
        null,
        currentActivity,
        currentActivity.isFinishing
    )
}

private fun noOp() {}

/**
 * Replies with the stored last initiated purchase parsed as a JSON object, so stored text such as
 * {'id':'x'} arrives as that object, while a missing or empty value gives a plain success. The
 * stored text must be valid JSON, because JSONObject throws otherwise.
 */
fun CallbackContext.sendSuccess() {
    AppPreferences.getLastInitiatedPurchase()?.let {
        if (it.isNotEmpty()) {
            success(JSONObject(it))
        } else {
            success()
        }
    } ?: success()
}
