package com.fenrivel.base.store.extensions

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.fenrivel.base.constants.Error
import org.apache.cordova.CallbackContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Send a list of products to the callback context
 * @param products - The list of products to send
 * @param context - The context of the app
 * @param productIds - The list of product ids
 */
fun CallbackContext.sendProducts(products: List<ProductDetails>?, context: Context, productIds: List<String> = emptyList()) {
    // When products is null, nothing is sent to this callback.
    if (products != null)
        try {
            // product JSON array to be sent through the callback
            val jsonArray = JSONArray()
            for (productDetails in products) {
                // if the product is type of an in-app product, add it to the jsonArray and then skip to the next ones
                if (productDetails.productType == BillingClient.ProductType.INAPP) {
                    val jsonObject = JSONObject()
                    val productId = productDetails.productId
                    val productPrice = productDetails.oneTimePriceAsProductPrice()
                    jsonObject.put("productId", productId)
                    jsonObject.put("price", productPrice.formattedPrice)
                    jsonObject.put("currency", productPrice.currency)
                    // The raw micros are sent alongside the formatted price.
                    jsonObject.put("price_amount_micros", productPrice.priceMicros)
                    jsonArray.put(jsonObject)
                    continue // skip to the next product
                }
                // for each subscription product, add the offers that have exactly one tag
                productDetails.subscriptionOfferDetails?.onEach {
                    // Offers with zero or several tags are skipped. The single tag, not the
                    // product id, is sent as "productId".
                    if (it.offerTags.size == 1) {
                        val jsonObject = JSONObject()
                        val iterationPeriodDay = it.offerTags.first()
                        val productPrice = it.priceAsProductPrice()
                        jsonObject.put("productId", iterationPeriodDay)
                        jsonObject.put("price", productPrice.formattedPrice)
                        jsonObject.put("currency", productPrice.currency)
                        jsonObject.put("price_amount_micros", productPrice.priceMicros)
                        jsonArray.put(jsonObject)
                    }
                }
            }
            // This may send an empty array if nothing matched.
            this.success(jsonArray)
        } catch (e: Exception) {
            // Any exception while mapping discards the whole list and sends
            // FailedToProcessProducts instead.
            context.sendError(Error.FailedToProcessProducts, this)
        }
}
