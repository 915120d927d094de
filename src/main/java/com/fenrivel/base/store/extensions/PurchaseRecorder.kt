/*
 * Records one completed one-time purchase in three independent steps: an analytics event, an
 * attribution purchase event and an addition to the stored set of transaction ids. Each step has
 * its own try/catch, so a failure in one is logged and the later steps still run.
 */
package com.fenrivel.base.store.extensions

import analytics.Analytics
import android.content.Context
import android.os.Bundle
import com.android.billingclient.api.ProductDetails
import com.fenrivel.base.attribution.AttributionEventName
import com.fenrivel.utils.helpers.AppPreferences
import logging.logException
import logging.logMessage
import attribution.AttributionManager
import attribution.AttributionPurchaseEvent

/**
 * Records a purchase in analytics, in attribution and in the stored transaction ids.
 */
fun ProductDetails.recordPurchase(
    context: Context,
    attributionManager: AttributionManager,
    purchaseOrderId: String,
    purchaseData: String,
    dataSignature: String,
    transactionId: String,
) {
    val purchaseProductId = productId
    // The price is read once, and its currency and amount are reused by both the analytics and the
    // attribution events.
    val price = oneTimePriceAsProductPrice()
    val currency = price.currency
    val priceS = price.price

    try {
        val bundle = Bundle()
        bundle.putString("item_id", purchaseProductId)
        bundle.putString("currency", currency)
        bundle.putDouble("price", priceS)
        bundle.putDouble("value", priceS)
        bundle.putString("transaction_id", purchaseOrderId)
        bundle.putLong("quantity", 1)
        Analytics.logEvent("purchased_item", bundle)
    } catch (e: Exception) {
        context.logException(e, true)
    }

    try {
        val attributionToken = AttributionEventName.PURCHASE.token(context)
        attributionManager.trackPurchase(
            context,
            AttributionPurchaseEvent(purchaseProductId, priceS, currency, purchaseOrderId, attributionToken)
        )
    } catch (e: Exception) {
        context.logException(e, true)
    }

    // Track purchase
    try {
        val prefs = AppPreferences
        val trIds = prefs.getTransactionIds()
        // Builds a fresh set from the stored ids, treating a null result as empty. Duplicates
        // collapse, so stored {a} plus transactionId b gives {a, b}, and recording a again leaves
        // {a}.
        val newTrIds = HashSet<String>()
        trIds?.let { newTrIds.addAll(it) }
        newTrIds.add(transactionId)
        prefs.setTransactionIds(newTrIds)
    } catch (e: Exception) {
        // Unlike the two steps above, a failure here is only logged as a message.
        context.logMessage("Exception: $e")
    }
}
