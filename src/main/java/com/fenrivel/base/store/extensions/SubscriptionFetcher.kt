package com.fenrivel.base.store.extensions

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import com.fenrivel.base.constants.Error
import logging.Logger2
import org.apache.cordova.CallbackContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Fetch active subscription by its id
 * @param id - the id of the subscription
 * @param context - the context of the app
 * @param callbackContext - the callback context
 * @param onSuccess - callback to execute on success. If the subscription is found, it will be sent as a parameter
 * @param notFound - callback to execute if the subscription is not found
 * @receiver [BillingClient]
 */
fun BillingClient.fetchActiveSubscriptionById(
    id: String,
    context: Context,
    callbackContext: CallbackContext,
    onSuccess: (purchase: Purchase) -> Unit,
    notFound: () -> Unit
) = queryPurchasesAsync(
    QueryPurchasesParams.newBuilder()
        .setProductType(BillingClient.ProductType.SUBS)
        .build()
) { responseCode, purchaseList ->
    handleSubscriptionById(
        notFound,
        context,
        callbackContext,
        this,
        id,
        onSuccess,
        responseCode,
        purchaseList
    )
}

/**
 * A result other than OK reports FailedToInitialiseStore to callbackContext, and neither onSuccess
 * nor notFound runs.
 */
private fun handleSubscriptionById(
    notFound: () -> Unit,
    context: Context,
    callbackContext: CallbackContext,
    client: BillingClient,
    id: String,
    onSuccess: (purchase: Purchase) -> Unit,
    responseCode: BillingResult,
    purchaseList: MutableList<Purchase>
) = if (responseCode.responseCode == BillingClient.BillingResponseCode.OK) {
    // An OK result with no purchases counts as not found, just like a list with no match.
    if (purchaseList.isEmpty()) notFound()
    else {
        // individual purchases may have more than one product
        val wantedSubscription = purchaseList.firstOrNull { purchase -> purchase.products.any { it == id } }
        // Only the first purchase whose products include id is passed on. Later matches are
        // ignored.
        if (wantedSubscription != null) onSuccess(wantedSubscription)
        else notFound()
    }
} else context.sendError(Error.FailedToInitialiseStore, callbackContext)

/**
 * Fetch active subscriptions
 * @param context - the context of the app
 * @param callbackContext - the callback context
 * @receiver [BillingClient]
 */
fun BillingClient.fetchActiveSubscriptions(context: Context, callbackContext: CallbackContext) =
    queryPurchasesAsync(
        QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
    ) { responseCode, purchaseList ->
        handleActiveSubscriptions(
            context,
            callbackContext,
            responseCode,
            purchaseList
        )
    }

/**
 * Deduplicates purchases by their first product and sends the rest. A result other than OK sends
 * FailedToInitialiseStore instead.
 */
private fun handleActiveSubscriptions(
    context: Context,
    callbackContext: CallbackContext,
    responseCode: BillingResult,
    purchaseList: MutableList<Purchase>
) = if (responseCode.responseCode == BillingClient.BillingResponseCode.OK) {
    var activeSubscriptions = emptyList<Purchase>()
    for (purchase in purchaseList) {
        // usedGroups is recreated on each pass, so every filter rescans the whole list and keeps
        // the earliest purchase per first product. For example, first products A, B, A give [A,
        // B].
        val usedGroups = mutableSetOf<String>()
        // individual purchases may have more than one product
        activeSubscriptions = (activeSubscriptions + purchase).filter {
            usedGroups.add(it.products.first())
        }
    }
    Logger2.info(
        context,
        "Active subscriptions of the current $activeSubscriptions"
    )
    // An OK result with no purchases still sends an empty array.
    callbackContext.sendPurchases(activeSubscriptions)
} else context.sendError(Error.FailedToInitialiseStore, callbackContext)

/**
 * Send purchases to the callback context in a JSON array format
 * @param purchases - the purchases to be sent. Each purchase will be mapped to a JSON object and added to the JSON array
 */
fun CallbackContext.sendPurchases(purchases: List<Purchase>) {
    val jsonArray = JSONArray()

    for (purchase in purchases) {
        jsonArray.put(JSONObject().apply {
            put("productId", purchase.accountIdentifiers?.obfuscatedProfileId)
            put("userId", purchase.accountIdentifiers?.obfuscatedAccountId)
            put("isAcknowledged", purchase.isAcknowledged)
            // "group" is the same first product used for deduplication in
            // handleActiveSubscriptions.
            put("group", purchase.products.first())
        })
    }
    success(jsonArray)
}

/**
 * Answers a completed subscription purchase. Subscriptions are neither reported nor validated
 * here, so the reply carries no payload.
 */
fun CallbackContext.handleSubscriptionPurchase() = success()
