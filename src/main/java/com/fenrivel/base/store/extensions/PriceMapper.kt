package com.fenrivel.base.store.extensions

import com.android.billingclient.api.ProductDetails
import com.fenrivel.base.store.ProductPrice

/**
 * Maps a subscription offer details to a [ProductPrice]
 * @param this - The [ProductDetails.SubscriptionOfferDetails] from which to extract the price
 */
fun ProductDetails.SubscriptionOfferDetails.priceAsProductPrice(): ProductPrice {
    // Only the first pricing phase is priced. Micros convert by dividing by 1,000,000, so 4990000
    // gives 4.99.
    val price = pricingPhases.pricingPhaseList.first()
    val amountMicros = price?.priceAmountMicros ?: 0L
    val formattedPrice = pricingPhases.pricingPhaseList.first().formattedPrice
    val currencyCode = price?.priceCurrencyCode ?: ""
    return ProductPrice(
        priceMicros = amountMicros,
        formattedPrice = formattedPrice,
        price = amountMicros / 1000000.0,
        currency = currencyCode
    )
}

/**
 * Maps a [ProductDetails] to a [ProductPrice]
 * @param this - The [ProductDetails] from which to extract the price
 */
fun ProductDetails.oneTimePriceAsProductPrice(): ProductPrice {
    // When there is no one-time offer, the result is 0 micros, a price of 0.0, and empty formatted
    // price and currency.
    val price = oneTimePurchaseOfferDetails
    val amountMicros = price?.priceAmountMicros ?: 0L
    val formattedPrice = oneTimePurchaseOfferDetails?.formattedPrice ?: ""
    val currencyCode = oneTimePurchaseOfferDetails?.priceCurrencyCode ?: ""
    return ProductPrice(
        priceMicros = amountMicros,
        formattedPrice = formattedPrice,
        price = amountMicros / 1000000.0,
        currency = currencyCode
    )
}
