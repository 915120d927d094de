/*
 * Sends Store and CurrentUser messages through UIActivity's nativeBridge and checks the replies,
 * the GameApiServer records, the stored preferences and the dialogs shown. The companion starts
 * one server for the whole class and sets a system property listing the billing products and their
 * prices. setUp points the API URL at that server, empties the owned purchases and builds a fresh
 * activity. exec decodes replies like the page does but lets a test act, such as tapping a dialog,
 * between sending and awaiting the reply.
 */
package com.fenrivel.base.store

import android.app.AlertDialog
import android.webkit.WebView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.fenrivel.base.activities.UIActivity
import com.fenrivel.base.constants.Error
import com.fenrivel.utils.helpers.AppPreferences
import gameapi.GameApiServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import com.fenrivel.base.R
import start.await

/** The game page's bridge messages to the store and the current user, answered through the page. */
@RunWith(RobolectricTestRunner::class)
class StoreBridgeTest {

    private lateinit var webView: WebView
    private var calls = 0

    @Before
    fun setUp() {
        AppPreferences.setApiUrl(server.url)
        // ownedPurchases is static state on BillingClient, so it is cleared to keep a purchase
        // left by an earlier test from being restored or listed.
        BillingClient.ownedPurchases.clear()
        webView = Robolectric.buildActivity(UIActivity::class.java).setup().get().findViewById(R.id.gameWebView)
    }

    /** Sends a message as the page does; the reply is what reaches the page: (isSuccess, payload). */
    private fun exec(service: String, action: String, args: String, beforeReply: () -> Unit = {}): Pair<Boolean, Any?> {
        val id = "cb${++calls}"
        (shadowOf(webView).getJavascriptInterface("nativeBridge") as UIActivity).exec(service, action, id, args)
        // This runs before the wait, so a dialog that holds back the reply can be answered first.
        beforeReply()
        val js = await { shadowOf(webView).lastEvaluatedJavascript?.takeIf { "\"$id\"" in it } }
        return Pair(", true, 1," in js, JSONArray(js.substring(js.indexOf('['), js.lastIndexOf(']') + 1)).opt(0))
    }

    /**
     * Buys one Google in-app item with a gift exchangeData for receiver u1; only productId varies
     * between calls.
     */
    private fun buy(productId: String) = exec("Store", "buy",
        """[{"storeId":"google","type":"inapp","itemId":"gems","productId":"$productId","receiverId":"u1","exchangeData":{"gift":true}}]""")

    /**
     * Polls until the latest alert dialog has this title and is showing, then returns it.
     */
    private fun dialogTitled(title: String) = await {
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { shadowOf(it).title == title && it.isShowing }
    }

    @Test
    fun getRepliesPricesOfInAppProductsAndSubscriptionOffers() {
        // Each in-app product yields one price. The subscription product yields one entry per
        // offer tag, monthly and yearly, so three requested items give four prices.
        val (ok, products) = exec("Store", "get", """[[
            {"id":"g1","product":{"google":"gems_100","apple":"a1"},"type":"inapp"},
            {"id":"g2","product":{"google":"gems_500","apple":"a2"},"type":"inapp"},
            {"id":"v","product":{"google":"vip_monthly","apple":"a3"},"type":"subs","group":"vip"}]]""")
        assertTrue(ok)
        val prices = (products as JSONArray).let { a -> (0 until a.length()).associate { a.getJSONObject(it).let { p -> p["productId"] to p["price"] } } }
        assertEquals(mapOf("gems_100" to "$0.99", "gems_500" to "$4.49", "vip_monthly" to "$2.99", "vip_yearly" to "$19.99"), prices)
    }

    @Test
    fun paidBuyIsValidatedAndConsumedAndItsReceiptComesBackAlreadyProcessed() {
        // payNextFlow makes the next purchase flow pay; without it the buy is cancelled, as the
        // next test shows.
        BillingClient.payNextFlow = true
        val (ok, transaction) = buy("gems_100")
        assertTrue(ok)
        val transactionId = (transaction as JSONObject).getString("transactionId")
        // The server receives exchangeData as a JSON string and marks the transaction processed.
        // The purchase is consumed, leaving no owned purchases, and the transaction id is saved
        // locally.
        assertEquals("{\"gift\":true}", server.transactions.getValue(transactionId).getString("exchangeData"))
        assertTrue(transactionId in server.processed && BillingClient.ownedPurchases.isEmpty())
        assertTrue(transactionId in AppPreferences.getTransactionIds()!!)
        dialogTitled("Purchase complete")

        // The same transaction's purchase is owned again: restoring it finds it already processed.
        BillingClient.ownedPurchases.add(Purchase("""{"productId":"gems_100","purchaseToken":"t2","obfuscatedAccountId":"$transactionId"}""", "s"))
        // finishTransactions shows an "Unfinished purchases" dialog. Confirming it resends the
        // purchase, the server logs an AlreadyProcessed error, and the purchase is still consumed.
        val (restored, _) = exec("Store", "finishTransactions", "[]") {
            dialogTitled("Unfinished purchases").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        assertTrue(restored && BillingClient.ownedPurchases.isEmpty())
        await { server.purchaseLog.firstOrNull { Error.AlreadyProcessed.description in it["data"].orEmpty() } }
    }

    @Test
    fun unpaidBuyAnswersPurchaseCancelled() {
        // Without payNextFlow the flow does not pay, so the reply fails with PurchaseCancelled's
        // code.
        val (ok, error) = buy("gems_500")
        assertEquals(false, ok)
        assertEquals(Error.PurchaseCancelled.code, (error as JSONObject).getInt("code"))
    }

    @Test
    fun activeSubscriptionsListOneEntryPerGroup() {
        // Two vip purchases and one club purchase come back as one entry per group, in the order
        // first seen.
        for ((group, token) in listOf("vip" to "a", "vip" to "b", "club" to "c")) {
            BillingClient.ownedPurchases.add(Purchase("""{"productId":"$group","purchaseToken":"$token","autoRenewing":true}""", "s"))
        }
        val (_, subscriptions) = exec("Store", "getActiveSubscriptions", "[]")
        val groups = (subscriptions as JSONArray).let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("group") } }
        assertEquals(listOf("vip", "club"), groups)
    }

    @Test
    fun updateFromArgsStoresIdNameAndToken() {
        // The profile id, currentUsername and token end up in the user id, userName and auth token
        // preferences.
        val (ok, _) = exec("CurrentUser", "update", """[{"token":"tk1","userData":{"profile":{"id":"u42",
            "username":{"currentUsername":"Ana","usernamesUsed":[]},"isVip":false,"level":3},"verified":true,
            "analytics":{"userId":"u42","sessionId":"s1"},"settings":{"lang":"en"}}}]""")
        assertTrue(ok)
        assertEquals(listOf("u42", "Ana", "tk1"), listOf(AppPreferences.getUserId(), AppPreferences.getStoredString("userName"), AppPreferences.getAuthToken()))
    }

    companion object {
        private lateinit var server: GameApiServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = GameApiServer()
            // Amounts are micros, so $0.99 is 990000 and $19.99 is 19990000.
            fun price(micros: Long, text: String) = """{"priceAmountMicros":$micros,"formattedPrice":"$text","priceCurrencyCode":"USD"}"""
            // The products are set once before any test, which lets every test price and buy
            // against the same catalog.
            System.setProperty("billing.products", """[
                {"productId":"gems_100","type":"inapp","oneTimePurchaseOfferDetails":${price(990000, "$0.99")}},
                {"productId":"gems_500","type":"inapp","oneTimePurchaseOfferDetails":${price(4490000, "$4.49")}},
                {"productId":"vip","type":"subs","subscriptionOfferDetails":[
                    {"offerToken":"m","offerTags":["vip_monthly"],"pricingPhases":[${price(2990000, "$2.99")}]},
                    {"offerToken":"y","offerTags":["vip_yearly"],"pricingPhases":[${price(19990000, "$19.99")}]}]}]""")
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.close()
    }
}
