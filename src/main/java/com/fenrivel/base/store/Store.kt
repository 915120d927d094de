/*
 * Connects a Cordova bridge to Google Play Billing: each public entry point launches a coroutine
 * on GlobalScope that first connects the BillingClient, then lists products, starts a purchase,
 * reports active subscriptions or checks for unfinished purchases. Results go back through a
 * CallbackContext. initialize has to run first, because activity, context and billingClient are
 * lateinit. Product details fetched from Play are cached in two lists, one for one-time products
 * and one for subscriptions, and a purchase looks in the cache first, fetching and retrying on a
 * miss. Purchase results arrive in onPurchasesUpdated, which answers whichever callbackContext the
 * latest buyProduct stored, so overlapping purchases share that one slot.
 */
package com.fenrivel.base.store

import android.app.Activity
import android.content.Context
import attribution.AttributionManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.fenrivel.base.R
import com.fenrivel.base.activities.UIActivity
import com.fenrivel.base.constants.Error
import com.fenrivel.base.constants.ServerLogMessage
import com.fenrivel.base.store.extensions.buildPurchaseParams
import com.fenrivel.base.store.extensions.consumePurchase
import com.fenrivel.base.store.extensions.fetchActiveSubscriptions
import com.fenrivel.base.store.extensions.handleSubscriptionPurchase
import com.fenrivel.base.store.extensions.logPurchase
import com.fenrivel.base.store.extensions.queryProductDetails
import com.fenrivel.base.store.extensions.recordPurchase
import com.fenrivel.base.store.extensions.requestPurchase
import com.fenrivel.base.store.extensions.sendError
import com.fenrivel.base.store.extensions.sendProducts
import com.fenrivel.base.store.extensions.validateReceipt
import com.fenrivel.utils.helpers.AppPreferences
import com.fenrivel.utils.helpers.DialogHelper
import com.google.gson.JsonElement
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import logging.logDebug
import org.apache.cordova.CallbackContext
import org.json.JSONObject
import org.koin.java.KoinJavaComponent
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Registers itself as the PurchasesUpdatedListener of the BillingClient it builds in initialize,
 * so every launched billing flow reports back to onPurchasesUpdated on this object.
 */
class Store(): PurchasesUpdatedListener {
    private lateinit var activity: Activity
    private lateinit var context: Context
    private lateinit var billingClient: BillingClient
    /**
     * Set only by buyProduct and read by onPurchasesUpdated; if a purchase update arrives before
     * any buyProduct call, reading it throws UninitializedPropertyAccessException.
     */
    private lateinit var callbackContext: CallbackContext

    /**
     * Holds the details of the last one-time product chosen in buyProduct, so onPurchasesUpdated
     * can record the purchase with it; it is never cleared.
     */
    private var productDetails: ProductDetails? = null
    /**
     * Serialises connect so that two coroutines starting at once do not both call startConnection
     * on the same client.
     */
    private val mutex = Mutex()
    private val attributionManager: AttributionManager by KoinJavaComponent.inject(AttributionManager::class.java)

    companion object {
        // Created eagerly when the companion loads; the constructor stays public, so this is the
        // shared instance rather than the only possible one.
        private var instance: Store = Store()

        fun getStore(): Store {
            return instance
        }
    }

    private var inAppProducts = mutableListOf<ProductDetails>()
    private var subscriptionProducts = mutableListOf<ProductDetails>()

    /**
     * A locally built OK result that connect returns when the client is already ready, so callers
     * can test the response code the same way in both cases.
     */
    private val alreadyConnectedResult = BillingResult.newBuilder()
        .setResponseCode(BillingResponseCode.OK)
        .setDebugMessage(
            "Billing client is already connected"
        )
        .build()

    /**
     * Runs connection and the unfinished-purchase check in order inside one coroutine; the Boolean
     * from ensureConnected is not looked at here.
     */
    fun finishTransactions(callbackContext: CallbackContext) {
        GlobalScope.launch {
            ensureConnected()
            checkUnfinishedTransactions(callbackContext)
        }
    }

    /**
     * Splits the requested products by type and reports their details once Play answers; see
     * queryProducts.
     */
    fun getInAppProducts(inAppProducts: MutableList<InAppProduct>, callbackContext: CallbackContext) {
        GlobalScope.launch {
            ensureConnected()
            queryProducts(inAppProducts, callbackContext)
        }
    }

    fun queryActiveSubscriptions(callbackContext: CallbackContext) {
        GlobalScope.launch {
            ensureConnected()
            billingClient.fetchActiveSubscriptions(context, callbackContext)
        }
    }

    /**
     * Returns the current backing list; addProducts replaces the field with a new list, so a
     * reference taken earlier does not see later additions.
     */
    fun getInAppProductList(): List<ProductDetails> {
        return inAppProducts
    }

    fun getSubscriptionProductList(): List<ProductDetails> {
        return subscriptionProducts
    }

    /**
     * Must be called before any other method, since every path reads activity, context or
     * billingClient; calling it again builds a new client and the old one is dropped without being
     * ended.
     */
    fun initialize(activity: Activity, context: Context) {
        this.activity = activity
        this.context = context
        this.billingClient = BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases()
            .build()
    }

    fun buyInAppProduct(
        storeId: String,
        type: String,
        itemId: String,
        productId: String,
        receiverId: String,
        exchangeData: JsonElement?,
        group: String?,
        previousGroup: String?,
        strategy: String?,
        callbackContext: CallbackContext
    ) {
        GlobalScope.launch {
            ensureConnected()
            buyProduct(storeId, type, itemId, productId, receiverId, exchangeData, group, previousGroup, strategy, callbackContext)
        }
    }

    /**
     * True only when connect reports OK, either from a fresh setup or from alreadyConnectedResult.
     */
    private suspend fun ensureConnected(): Boolean {
        return connect(billingClient).responseCode == BillingResponseCode.OK
    }

    /**
     * The lock is held across the whole setup wait, so a second caller blocks until the first
     * finishes and then takes the isReady shortcut instead of connecting again.
     */
    suspend fun connect(client: BillingClient) : BillingResult {
        mutex.withLock {
            if (client.isReady) { return alreadyConnectedResult }
            return connectInternal(client)
        }
    }

    /**
     * Turns the callback-based startConnection into a suspend call: the coroutine stays suspended
     * until onBillingSetupFinished resumes it with Play's result, OK or not.
     */
    private suspend fun connectInternal(client: BillingClient): BillingResult {
        return suspendCoroutine { continuation ->
            val billingClientStateListener = object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    context.logDebug("billing connection result = $billingResult")
                    continuation.resume(billingResult)
                }

                // Only logs; the client then reports not ready, so the next ensureConnected goes
                // through connectInternal again.
                override fun onBillingServiceDisconnected() {
                    context.logDebug("billing disconnected" )
                }
            }
            client.startConnection(billingClientStateListener)
        }
    }

    /**
     * Looks only at one-time purchases. The three lists start empty and are filled in step by
     * onPurchasesQueried, which runs later on the billing callback.
     */
    private fun checkUnfinishedTransactions(callbackContext: CallbackContext) {
        context.logDebug("Checking for unfinished transactions")
        try {
            val ownedSkus = ArrayList<String>()
            val purchaseDataList = ArrayList<String>()
            val signatureList = ArrayList<String>()
            val queryProductsParam : QueryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(ProductType.INAPP).build()
            // Passes this Store in as the store argument, so the dialog helpers below always act
            // on the same instance.
            billingClient.queryPurchasesAsync(queryProductsParam) { result: BillingResult, purchases: MutableList<Purchase> -> onPurchasesQueried(purchaseDataList, this, callbackContext, ownedSkus, signatureList, result, purchases)
            }
        } catch (e: Exception) {
            context.sendError(Error.FailedToInitialiseStore, callbackContext)
            e.printStackTrace()
        }
    }

    /**
     * The lists stay index-aligned only while each purchase carries a single product id, since
     * ownedSkus takes every id of a purchase while the other two take one entry per purchase.
     */
    private fun onPurchasesQueried(purchaseDataList: ArrayList<String>, store: Store, callbackContext: CallbackContext, ownedSkus: ArrayList<String>, signatureList: ArrayList<String>, response: BillingResult, purchases: MutableList<Purchase>) {
        if (response.responseCode == BillingResponseCode.OK) {
            for (purchase in purchases) {
                ownedSkus.addAll(purchase.products)
                signatureList.add(purchase.signature)
                purchaseDataList.add(purchase.originalJson)
            }
            // When there are leftovers, callbackContext is not answered here but handed on through
            // the dialogs; success is sent only when nothing is pending.
            if (purchaseDataList.size > 0) {
                store.context.logDebug("There are unfinished transactions")
                // Dialogs must be shown on the UI thread, and this callback is not guaranteed to
                // run there.
                store.activity.runOnUiThread {
                    showRestorePurchasesDialog(
                        store,
                        ownedSkus,
                        purchaseDataList,
                        signatureList,
                        callbackContext
                    )
                }
            } else {
                callbackContext.success()
                store.context.logDebug("There are no unfinished transactions")
            }
        } else {
            store.context.sendError(Error.FailedToInitialiseStore, callbackContext)
        }
    }

    /**
     * Remembers callbackContext for onPurchasesUpdated, then branches on type: for "subs",
     * productId is treated as an offer tag and group as the subscription's product id; any other
     * type is looked up directly by productId.
     */
    private fun buyProduct(storeId: String, type: String, itemId: String, productId: String, receiverId: String, exchangeData: JsonElement?, group: String?, previousGroup: String?, strategy: String?, callbackContext: CallbackContext) {
        this.callbackContext = callbackContext

        if (type == "subs") {
            val groupId = group ?: ""
            // On a cache hit the billing flow opens at once, with no requestPurchase step, passing
            // previousGroup and strategy on to buildPurchaseParams.
            withSubscriptionOffer(productId, groupId, { details -> openBuyPopUp(details, productId = productId, previousGroup = previousGroup, strategy = strategy, callbackContext = callbackContext)
            }) {
                billingClient.queryProductDetails(type, listOf(productId)) { products ->
                    if (products.isNotEmpty()) {
                        addProducts(products, type)
                        // Retries after caching what Play returned. For example, buying uncached
                        // "x" fetches [x], addProducts stores it, and the second call finds x and
                        // goes down the success branch; an empty reply ends with
                        // FailedToMakePurchase.
                        buyProduct(storeId, type, itemId, productId, receiverId, exchangeData, group, previousGroup, strategy, callbackContext)
                    } else {
                        context.sendError(Error.FailedToMakePurchase, callbackContext)
                    }
                }
            }
        } else {
            withProductById(productId,
                { details: ProductDetails ->
                    productDetails = details
                    requestPurchase(context, callbackContext, details, storeId, itemId, receiverId, exchangeData, { tid -> openBuyPopUp(details, tid, callbackContext = callbackContext) }, {})
                },
                {
                    billingClient.queryProductDetails(type, listOf(productId)) { products ->
                        if (products.isNotEmpty()) {
                            addProducts(products, type)
                            // Same fetch-then-retry as the subscription branch, but the retry
                            // succeeds through withProductById on inAppProducts.
                            buyProduct(storeId, type, itemId, productId, receiverId, exchangeData, group, previousGroup, strategy, callbackContext)
                        } else {
                            context.sendError(Error.FailedToMakePurchase, callbackContext)
                        }
                    }
                }
            )
        }
    }

    /**
     * The defaults let the one-time path pass only a transaction id and the subscription path pass
     * only the offer and replacement fields. An OK launch means the outcome will come later
     * through onPurchasesUpdated; only an immediate failure or an exception is reported from here.
     */
    private fun openBuyPopUp(productDetails: ProductDetails, obfuscatedAccountId: String = "", productId: String = "", previousGroup: String? = "", strategy: String? = "", callbackContext: CallbackContext) {
        try {
            billingClient.buildPurchaseParams(context, callbackContext, productDetails, obfuscatedAccountId, productId, previousGroup, strategy) {
                val responseCode = billingClient.launchBillingFlow(activity, it).responseCode
                context.logDebug("launchBillingFlow responseCode $responseCode")
                if (responseCode != BillingResponseCode.OK) {
                    context.sendError(Error.FailedToMakePurchase, callbackContext)
                }
            }
        } catch (e: Exception) {
            context.sendError(Error.FailedToMakePurchase, callbackContext)
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?) {
        // The flag is cleared before the result is examined, so it resets even when handling below
        // throws.
        UIActivity.purchaseInProgress = false

        try {
            when (billingResult.responseCode) {
                BillingResponseCode.USER_CANCELED -> {
                    logPurchase(context, ServerLogMessage.STORE_PURCHASE_CANCELLED, Error.PurchaseCancelled, "")
                    context.sendError(Error.PurchaseCancelled, callbackContext)
                }
                BillingResponseCode.OK -> {
                    list?.let { purchaseList ->
                        for (purchase in purchaseList) {

                            // Auto-renewing purchases go to handleSubscriptionPurchase and skip
                            // the recording and receipt steps, which apply only to one-time
                            // purchases.
                            if (purchase.isAutoRenewing) {
                                callbackContext.handleSubscriptionPurchase()
                                continue
                            }

                            // Prefers the account id set when the flow was launched (the
                            // transaction id from requestPurchase) and falls back to
                            // developerPayload when Play returns no account identifiers.
                            val obfuscatedAccountId = purchase.accountIdentifiers?.obfuscatedAccountId ?: purchase.developerPayload
                            val signature = purchase.signature
                            val orderId = purchase.orderId
                            // Only the first product id is used; a purchase with several products
                            // is treated as its first one.
                            val product = purchase.products[0]
                            val purchaseToken = purchase.purchaseToken
                            val purchaseData = purchase.originalJson

                            // Uses the cached details of the last one-time buy, not details looked
                            // up from this purchase's product id.
                            productDetails?.let { productDetails ->
                                productDetails.recordPurchase(context, attributionManager, orderId ?: "", purchaseData, signature, obfuscatedAccountId)
                            }

                            context.logDebug("User charged but item not consumed yet: $product")
                            billingClient.validateReceipt(purchaseData, product, signature, purchaseToken, obfuscatedAccountId, activity, context, callbackContext)
                        }
                    }
                }
                else -> {
                    logPurchase(context, ServerLogMessage.STORE_PURCHASE_FAILED, Error.FailedToMakePurchase, "")
                    context.sendError(Error.FailedToMakePurchase, callbackContext)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            logPurchase(context, ServerLogMessage.STORE_PURCHASE_FAILED, Error.FailedToMakePurchase, "")
            context.sendError(Error.FailedToMakePurchase, callbackContext)
        }
    }

    /**
     * Asks Play for one-time products by their google ids. Subscriptions are asked for by their
     * group values, and their google ids, which are the offer tags, travel separately to
     * sendProducts.
     */
    private fun queryProducts(productList: MutableList<InAppProduct>, callbackContext: CallbackContext) {

        val inAppProducts : List<InAppProduct> = productList.filter { inAppProduct ->  inAppProduct.type == ProductType.INAPP }
        val inAppProductIds : MutableList<String> = ArrayList(inAppProducts.map { inAppProduct ->  inAppProduct.product.google })
        val subscriptionProducts : List<InAppProduct> = productList.filter { inAppProduct ->  inAppProduct.type == ProductType.SUBS  }

        val subscriptionProductIds: List<String> = subscriptionProducts.mapNotNull { inAppProduct -> inAppProduct.group }.toList()
        // For example, a subs entry with group "g1" and google "tagA" queries SUBS ["g1"] and
        // later sends productIds ["tagA"]; a subs entry without a group is left out of the query
        // but its id still lands here.
        val productIds: List<String> = subscriptionProducts.map { inAppProduct -> inAppProduct.product.google }.toList()

        billingClient.queryProductDetails(ProductType.INAPP, inAppProductIds) { consumableProducts ->
            addProducts(consumableProducts, ProductType.INAPP)

            // With no subscription groups, only one-time products are reported; otherwise the
            // reply waits for both queries and combines both caches.
            if (subscriptionProductIds.isEmpty()) {
                callbackContext.sendProducts(getInAppProductList(), context)
            } else {
                billingClient.queryProductDetails(ProductType.SUBS, subscriptionProductIds) { subscriptionProducts ->
                    addProducts(subscriptionProducts, ProductType.SUBS)

                    val productDetails = mutableListOf<ProductDetails>()
                    productDetails.addAll(getInAppProductList())
                    productDetails.addAll(getSubscriptionProductList())
                    // Both caches may contain products cached by earlier calls, not only the ones
                    // requested now.
                    callbackContext.sendProducts(productDetails, context, productIds)
                }
            }
        }
    }

    /**
     * Second step of the decline path, run on the UI thread because it shows a dialog.
     */
    private fun promptUnfinishedPurchases(purchaseDataList : ArrayList<String> , ownedSkus : ArrayList<String>, callbackContext: CallbackContext){
        activity.runOnUiThread {
            showUnfinishedPurchaseDialog(this@Store, purchaseDataList, ownedSkus, callbackContext)
        }
    }

    /**
     * Ignore leads to onUnfinishedPurchaseIgnored; cancel has no action, so that choice sends
     * nothing back through callbackContext.
     */
    private fun showUnfinishedPurchaseDialog(store: Store, purchaseDataList: ArrayList<String>, ownedSkus: ArrayList<String>, callbackContext: CallbackContext) {
        DialogHelper.showDialog(context.resources.getString(R.string.ignore_purchase_title),context.resources.getString(R.string.ignore_purchase_message),context.resources.getString(R.string.ignore),Runnable
        { onUnfinishedPurchaseIgnored(store, purchaseDataList, ownedSkus, callbackContext)} ,context.resources.getString(R.string.cancel),null ,activity,activity.isFinishing)
    }

    private fun onUnfinishedPurchaseIgnored(store: Store, purchaseDataList: ArrayList<String>, ownedSkus: ArrayList<String>, callbackContext: CallbackContext) {
        store.consumeOrphanedPurchases(purchaseDataList, ownedSkus, callbackContext)
        context.logDebug("Purchase ignored!")
    }

    /**
     * Each entry is handled in its own try, so a malformed JSON string is logged and the loop
     * moves on to the next one. ownedSkus[i] is passed as the order id argument and relies on the
     * index alignment set up in onPurchasesQueried.
     */
    private fun consumeOrphanedPurchases(purchaseDataList : ArrayList<String> , ownedSkus : ArrayList<String>,callbackContext: CallbackContext) {
        for (i in purchaseDataList.indices) {
            try {
                val token = JSONObject(purchaseDataList[i]).getString("purchaseToken")
                val orderId: String = ownedSkus[i]
                billingClient.consumePurchase(token, orderId, purchaseDataList[i], true, activity, context, callbackContext)
                logPurchase(context, ServerLogMessage.STORE_PURCHASE_IGNORED, null, purchaseDataList[i])
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun consumePurchases(ownedSkus : ArrayList<String>, purchaseDataList : ArrayList<String> , signatureList : ArrayList<String>, callbackContext: CallbackContext) {

        for (i in purchaseDataList.indices) {
            try {
                val purchase =  JSONObject(purchaseDataList[i])
                val token = purchase.getString("purchaseToken")
                val signature : String = signatureList[i]
                var  message = ""
                if(purchase.has("obfuscatedAccountId"))
                {
                    message = purchase.getString("obfuscatedAccountId")
                    // Every item is validated against ownedSkus[0], whatever its index.
                    val orderId: String = ownedSkus[0]
                    billingClient.validateReceipt(purchaseDataList[i], orderId, signature, token, message, activity, context, callbackContext)
                }
                else if(purchase.has("developerPayload")){
                    message = purchase.getString("developerPayload")
                    val orderId: String = ownedSkus[0]
                    billingClient.validateReceipt(purchaseDataList[i], orderId, signature, token, message, activity, context, callbackContext)
                }
                else{
                    // Without an id in the purchase, use the stored transaction; if that fails, consume the purchase
                    try{
                        val purchaseData =  JSONObject(AppPreferences.getLastInitiatedPurchase())
                        val transactionId = purchaseData.getString("transactionId")
                        val orderId: String = ownedSkus[0]
                        billingClient.validateReceipt(purchaseDataList[i], orderId, signature, token, transactionId, activity, context, callbackContext)
                    }catch (e: Exception) {
                        val orderId: String = ownedSkus[0]
                        billingClient.consumePurchase(token, orderId, purchaseDataList[i], false, activity, context,callbackContext)
                    }
                }
            } catch (e: Exception) {
                // A failure on one item sends FailedToInitiatePurchase and the loop goes on, so
                // one callback can receive several errors.
                context.sendError(Error.FailedToInitiatePurchase, callbackContext)
            }
        }
    }

    /**
     * Restore sends the purchases for validation; the second button opens a further confirmation
     * dialog rather than acting right away.
     */
    private fun showRestorePurchasesDialog(store: Store, ownedSkus: ArrayList<String>, purchaseDataList: ArrayList<String>, signatureList: ArrayList<String>, callbackContext: CallbackContext) {
        DialogHelper.showDialog(context.resources.getString(R.string.unfinished_purchase_title) ,context.resources.getString(R.string.unfinished_purchase_message) ,context.resources.getString(R.string.restore),Runnable
        {onRestoreConfirmed(store, ownedSkus, purchaseDataList, signatureList, callbackContext)} ,context.resources.getString(R.string.ignore),Runnable
        {onRestoreDeclined(store, purchaseDataList, ownedSkus, callbackContext)} ,activity,activity.isFinishing)
    }

    private fun onRestoreConfirmed(store: Store, ownedSkus: ArrayList<String>, purchaseDataList: ArrayList<String>, signatureList: ArrayList<String>, callbackContext: CallbackContext) {
        store.consumePurchases(ownedSkus, purchaseDataList, signatureList, callbackContext)
    }

    private fun onRestoreDeclined(store: Store, purchaseDataList: ArrayList<String>, ownedSkus: ArrayList<String>, callbackContext: CallbackContext) {
        // Declining does not consume anything yet; the user must confirm again in
        // showUnfinishedPurchaseDialog.
        store.promptUnfinishedPurchases(purchaseDataList, ownedSkus, callbackContext)
    }

    /**
     * After appending, distinctBy keeps the first entry per productId, so cached details win over
     * newly fetched ones: cache [A(old)] plus [A(new), B] gives [A(old), B]. Any type other than
     * INAPP goes to the subscription list.
     */
    private fun addProducts(productList: List<ProductDetails>, type: String) {
        when(type){
            ProductType.INAPP -> {
                inAppProducts.addAll(productList)
                inAppProducts = inAppProducts.distinctBy { product -> product.productId}.toMutableList()
            }
            else -> {
                subscriptionProducts.addAll(productList)
                subscriptionProducts = subscriptionProducts.distinctBy { product -> product.productId}.toMutableList()
            }
        }
    }

    /**
     * Searches only the one-time cache; a miss calls onError, which in buyProduct starts a fetch
     * and retry.
     */
    private fun withProductById(productId: String, onSuccess: (ProductDetails) -> Unit, onError: () -> Unit) {
        val product = inAppProducts.firstOrNull { product -> product.productId == productId }
        product?.let { onSuccess.invoke(it) } ?: onError.invoke()
    }

    // Subscriptions are stored under their group id; the requested product id is one of the offer tags
    private fun withSubscriptionOffer(offerTag: String, subscriptionId: String, onSuccess: (ProductDetails) -> Unit, onError: () -> Unit) {
        // Example: with offerTag "tagA" and subscriptionId "g1", it succeeds only if a cached
        // product "g1" has an offer whose tags include "tagA"; the first match wins.
        for (product: ProductDetails in subscriptionProducts) {
            if (product.productId == subscriptionId) {
                val offers = product.subscriptionOfferDetails
                if (offers != null) {
                    for (offerDetails: ProductDetails.SubscriptionOfferDetails in offers) {
                        if (offerDetails.offerTags.contains(offerTag)) {
                            onSuccess.invoke(product)
                            return
                        }
                    }
                }
            }
        }

        // Reached when no cached product matches or none of its offers carries the tag, including
        // when subscriptionOfferDetails is null.
        onError.invoke()
    }
}
