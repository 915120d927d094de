// Stand-in for Google Play Billing: a store that answers unpaid. It knows the products that the
// system property billing.products lists (a JSON array of product details: productId, type,
// oneTimePurchaseOfferDetails or subscriptionOfferDetails), keeps the purchases the user owns until
// they are consumed, and ends every billing flow with USER_CANCELED unless a test's own call sets
// payNextFlow. Only a paid flow or a test's own call adds an owned purchase.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest
import java.util.UUID

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_NOT_OWNED = 8
    }

    object ProductType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    var isReady = false
        private set

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        fun enablePendingPurchases() = this

        fun build() = BillingClient(listener!!)
    }

    fun startConnection(listener: BillingClientStateListener) {
        isReady = true
        listener.onBillingSetupFinished(result(BillingResponseCode.OK))
    }

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val known = JSONArray(System.getProperty("billing.products", "[]"))
        val details = (0 until known.length()).map { ProductDetails(known.getJSONObject(it)) }.filter { details ->
            params.productList.any { it.productId == details.productId && it.productType == details.productType }
        }
        listener.onProductDetailsResponse(result(BillingResponseCode.OK), details.toMutableList())
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        val owned = synchronized(ownedPurchases) {
            ownedPurchases.filter { it.isAutoRenewing == (params.productType == ProductType.SUBS) }
        }
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned.toMutableList())
    }

    /** Opens the purchase screen; the user's answer reaches the listener once it is closed. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val details = params.productDetailsParamsList.first().productDetails
        val paid = payNextFlow
        payNextFlow = false
        Handler(Looper.getMainLooper()).post {
            if (!paid) {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null)
            } else {
                val json = JSONObject()
                    .put("orderId", "GPA.${UUID.randomUUID()}")
                    .put("productId", details.productId)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("autoRenewing", details.productType == ProductType.SUBS)
                    .putOpt("obfuscatedAccountId", params.obfuscatedAccountId)
                    .putOpt("obfuscatedProfileId", params.obfuscatedProfileId)
                    .toString()
                // The store's signature of the purchase data: here a digest of it.
                val signature = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(json.toByteArray()), Base64.NO_WRAP)
                val purchase = Purchase(json, signature)
                synchronized(ownedPurchases) { ownedPurchases.add(purchase) }
                listener.onPurchasesUpdated(result(BillingResponseCode.OK), mutableListOf(purchase))
            }
        }
        return result(BillingResponseCode.OK)
    }

    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        val consumed = synchronized(ownedPurchases) { ownedPurchases.removeAll { it.purchaseToken == params.purchaseToken } }
        val code = if (consumed) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED
        listener.onConsumeResponse(result(code), params.purchaseToken)
    }

    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).setDebugMessage("").build()

    companion object {
        /** The user's purchases that are not consumed yet. */
        val ownedPurchases = mutableListOf<Purchase>()

        /** Set by a test's own call: the next billing flow is paid instead of cancelled. */
        @Volatile
        var payNextFlow = false

        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }
}

class BillingResult private constructor(val responseCode: Int, val debugMessage: String) {

    class Builder internal constructor() {
        private var responseCode = 0
        private var debugMessage = ""

        fun setResponseCode(responseCode: Int) = apply { this.responseCode = responseCode }

        fun setDebugMessage(debugMessage: String) = apply { this.debugMessage = debugMessage }

        fun build() = BillingResult(responseCode, debugMessage)
    }

    override fun toString() = "Response Code: $responseCode, Debug Message: $debugMessage"

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

/** A product as the store describes it, read from its JSON. */
class ProductDetails(json: JSONObject) {
    val productId: String = json.getString("productId")
    val productType: String = json.getString("type")
    val oneTimePurchaseOfferDetails = json.optJSONObject("oneTimePurchaseOfferDetails")?.let { OneTimePurchaseOfferDetails(it) }
    val subscriptionOfferDetails = json.optJSONArray("subscriptionOfferDetails")?.let { offers ->
        (0 until offers.length()).map { SubscriptionOfferDetails(offers.getJSONObject(it)) }
    }

    class OneTimePurchaseOfferDetails(json: JSONObject) {
        val priceAmountMicros = json.getLong("priceAmountMicros")
        val formattedPrice: String = json.getString("formattedPrice")
        val priceCurrencyCode: String = json.getString("priceCurrencyCode")
    }

    class SubscriptionOfferDetails(json: JSONObject) {
        val offerToken: String = json.getString("offerToken")
        val offerTags: List<String> = json.getJSONArray("offerTags").let { tags -> (0 until tags.length()).map { tags.getString(it) } }
        val pricingPhases = PricingPhases(json.getJSONArray("pricingPhases").let { phases ->
            (0 until phases.length()).map { PricingPhase(phases.getJSONObject(it)) }
        })
    }

    class PricingPhases(val pricingPhaseList: List<PricingPhase>)

    class PricingPhase(json: JSONObject) {
        val priceAmountMicros = json.getLong("priceAmountMicros")
        val formattedPrice: String = json.getString("formattedPrice")
        val priceCurrencyCode: String = json.getString("priceCurrencyCode")
    }

    override fun toString() = "ProductDetails{productId='$productId', type='$productType'}"
}

/** A purchase, read from the store's JSON of it (originalJson) and signed by the store. */
class Purchase(val originalJson: String, val signature: String) {
    private val json = JSONObject(originalJson)
    val products: List<String> = listOf(json.getString("productId"))
    val orderId: String? = json.optString("orderId").ifEmpty { null }
    val purchaseToken: String = json.getString("purchaseToken")
    val isAutoRenewing = json.optBoolean("autoRenewing")
    val isAcknowledged = json.optBoolean("acknowledged")
    val developerPayload: String = json.optString("developerPayload")
    val accountIdentifiers = if (json.has("obfuscatedAccountId") || json.has("obfuscatedProfileId"))
        AccountIdentifiers(json.optString("obfuscatedAccountId", null), json.optString("obfuscatedProfileId", null)) else null

    override fun toString() = "Purchase. Json: $originalJson"
}

class AccountIdentifiers(val obfuscatedAccountId: String?, val obfuscatedProfileId: String?)

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)

    fun onBillingServiceDisconnected()
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: MutableList<ProductDetails>)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: MutableList<Purchase>)
}

fun interface ConsumeResponseListener {
    fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String)
}

class QueryPurchasesParams private constructor(val productType: String) {

    class Builder internal constructor() {
        private var productType = ""

        fun setProductType(productType: String) = apply { this.productType = productType }

        fun build() = QueryPurchasesParams(productType)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class QueryProductDetailsParams private constructor(val productList: List<Product>) {

    class Product private constructor(val productId: String, val productType: String) {

        class Builder internal constructor() {
            private var productId = ""
            private var productType = ""

            fun setProductId(productId: String) = apply { this.productId = productId }

            fun setProductType(productType: String) = apply { this.productType = productType }

            fun build() = Product(productId, productType)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder internal constructor() {
        private var productList = listOf<Product>()

        fun setProductList(productList: List<Product>) = apply { this.productList = productList }

        fun build() = QueryProductDetailsParams(productList)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class ConsumeParams private constructor(val purchaseToken: String) {

    class Builder internal constructor() {
        private var purchaseToken = ""

        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }

        fun build() = ConsumeParams(purchaseToken)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(
    val productDetailsParamsList: List<ProductDetailsParams>,
    val obfuscatedAccountId: String?,
    val obfuscatedProfileId: String?,
    val subscriptionUpdateParams: SubscriptionUpdateParams?
) {

    class Builder internal constructor() {
        private var productDetailsParamsList = listOf<ProductDetailsParams>()
        private var obfuscatedAccountId: String? = null
        private var obfuscatedProfileId: String? = null
        private var subscriptionUpdateParams: SubscriptionUpdateParams? = null

        fun setProductDetailsParamsList(list: List<ProductDetailsParams>) = apply { productDetailsParamsList = list }

        fun setObfuscatedAccountId(id: String) = apply { obfuscatedAccountId = id }

        fun setObfuscatedProfileId(id: String) = apply { obfuscatedProfileId = id }

        fun setSubscriptionUpdateParams(params: SubscriptionUpdateParams) = apply { subscriptionUpdateParams = params }

        fun build() = BillingFlowParams(productDetailsParamsList, obfuscatedAccountId, obfuscatedProfileId, subscriptionUpdateParams)
    }

    class ProductDetailsParams private constructor(val productDetails: ProductDetails, val offerToken: String?) {

        class Builder internal constructor() {
            private var productDetails: ProductDetails? = null
            private var offerToken: String? = null

            fun setProductDetails(productDetails: ProductDetails) = apply { this.productDetails = productDetails }

            fun setOfferToken(offerToken: String) = apply { this.offerToken = offerToken }

            fun build() = ProductDetailsParams(productDetails!!, offerToken)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class SubscriptionUpdateParams private constructor(val oldPurchaseToken: String, val replacementMode: Int) {

        object ReplacementMode {
            const val CHARGE_PRORATED_PRICE = 2
            const val CHARGE_FULL_PRICE = 5
            const val DEFERRED = 6
        }

        class Builder internal constructor() {
            private var oldPurchaseToken = ""
            private var replacementMode = 0

            fun setOldPurchaseToken(token: String) = apply { oldPurchaseToken = token }

            fun setSubscriptionReplacementMode(mode: Int) = apply { replacementMode = mode }

            fun build() = SubscriptionUpdateParams(oldPurchaseToken, replacementMode)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
