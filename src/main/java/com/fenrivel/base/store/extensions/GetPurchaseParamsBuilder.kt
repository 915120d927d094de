/*
 * Builds the Play Billing flow parameters for a purchase and passes them to a callback instead of
 * returning them, because changing a subscription needs an asynchronous lookup first.
 * Subscriptions pick an offer token by base-plan tag, carry the user id and a hash of the base
 * plan, and add replacement parameters when an old order line is given. One-time products carry
 * only their details and the transaction id.
 */
package com.fenrivel.base.store.extensions

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.fenrivel.utils.helpers.AppPreferences
import org.apache.cordova.CallbackContext
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Returns the token of the first subscription offer tagged with the base plan id, or an empty
 * string when the product has no offers or none match; it never returns null.
 */
private fun findOfferTokenByTag(
    product: ProductDetails,
    basePlanId: String
): String? {
    val offers = product.subscriptionOfferDetails.orEmpty()
    val matchingOffers = offers.filter { basePlanId in it.offerTags }
    return matchingOffers.firstOrNull()?.let { offer ->
        if (offer.offerTags.containsAll(listOf(basePlanId, "free-trial"))) offer.offerToken else offer.offerToken
    } ?: ""
}

@Throws(NoSuchAlgorithmException::class)
fun BillingClient.buildPurchaseParams(
    context: Context,
    callbackContext: CallbackContext,
    product: ProductDetails,
    transactionId: String,
    basePlan: String,
    webOrderLineItem: String?,
    replacementStrategy: String?,
    onSuccess: (BillingFlowParams) -> Unit
) {
    val builder = BillingFlowParams.newBuilder()

    if (product.productType == BillingClient.ProductType.SUBS) {
        findOfferTokenByTag(product = product, basePlanId = basePlan)?.let { token ->
            val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(product)
                .setOfferToken(token)
                .build()

            // A stored user id is required here; if it is null, the !! throws before any callback
            // runs.
            builder.setProductDetailsParamsList(listOf(productParams))
                .setObfuscatedAccountId(AppPreferences.getUserId()!!) // Obfuscated external account id, always user id
                .setObfuscatedProfileId(basePlan.md5Hash()) // Obfuscated external profile id, MD5 of the base plan

            // Without an old order line this is a new subscription, so no update parameters are
            // set.
            if (webOrderLineItem.isNullOrEmpty()) {
                onSuccess(builder.build())
            } else {
                val onActiveSubscription = fun(webOrderLine: Purchase) {
                    // The old purchase's token identifies the subscription being replaced;
                    // replacementStrategy must be non-null on this path, or the !! throws.
                    val updateParamsBuilder = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldPurchaseToken(webOrderLine.purchaseToken)
                        .setSubscriptionReplacementMode(toReplacementMode(replacementStrategy!!))

                    builder.setSubscriptionUpdateParams(updateParamsBuilder.build())

                    onSuccess(builder.build())
                }
                // If no active subscription matches the id, the purchase goes ahead as a new
                // subscription without update parameters.
                fetchActiveSubscriptionById(
                    id = webOrderLineItem,
                    context = context,
                    callbackContext =  callbackContext,
                    onSuccess = onActiveSubscription,
                    notFound = {
                        onSuccess(builder.build())
                    }
                )
            }
        }
    } else {
        // Here the account id is the transaction id, not the user id that subscriptions use.
        builder.setProductDetailsParamsList(
            listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(product)
                    .build()
            )
        ).setObfuscatedAccountId(transactionId)

        onSuccess(builder.build())
    }
}

fun toReplacementMode(strategy: String): Int {
    // Matching is exact and case-sensitive, so 'deferred' falls through to the else branch.
    return when(strategy) {
        "DEFERRED" ->
            BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.DEFERRED
        "CHARGE_PRORATED_PRICE" ->
            BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_PRORATED_PRICE
        "CHARGE_FULL_PRICE" ->
            BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_FULL_PRICE
        else -> {
            // Value used for unrecognized strategies
            9090
        }
    }
}

/**
 * Extension function to convert a String to its MD5 hash.
 */
@Throws(NoSuchAlgorithmException::class)
fun String.md5Hash(): String {
    val digest = MessageDigest.getInstance("MD5")
    val hashBytes = digest.digest(this.toByteArray())
    // Signum 1 reads the bytes as a positive number, and toString(16) drops leading zeros, so
    // padStart restores the fixed 32-character width; for example, a digest starting with byte
    // 0x0a gives 31 hex characters beginning 'a', which padding turns into '0a...'.
    return BigInteger(1, hashBytes).toString(16).padStart(32, '0')
}
