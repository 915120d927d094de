/*
 * Asks Play Billing for the details of a list of product ids that all share one product type, and
 * passes the returned list to the callback when the asynchronous query completes.
 */
package com.fenrivel.base.store.extensions

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams

fun BillingClient.queryProductDetails(
    type: String,
    skuIdsList: List<String>,
    resultCallback: (List<ProductDetails>) -> Unit
) {
    // Sized to the id count, since each id gets exactly one entry.
    val products: MutableList<QueryProductDetailsParams.Product> =
        ArrayList(skuIdsList.size)

    for (productId in skuIdsList) {
        products.add(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(type)
                .build()
        )
    }
    val params = QueryProductDetailsParams.newBuilder()
        .setProductList(products)
        .build()

    this.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
        onQueryResult(resultCallback, billingResult, productDetailsList)
    }
}

private fun onQueryResult(
    resultCallback: (List<ProductDetails>) -> Unit,
    billingResult: BillingResult,
    productDetailsList: List<ProductDetails>
) {
   // Only the list is forwarded; the response code in billingResult does not change what the
   // caller receives.
   resultCallback(productDetailsList)
}
