/*
 * Opens the game screen against a local GameApiServer and feeds the page's bridge messages
 * straight to the activity exposed as nativeBridge, printing the reply JavaScript that carries
 * each call's id. Billing is steered through static fields: payNextFlow decides the first buy, and
 * an owned purchase added before finishTransactions makes the store ask about it through two
 * dialogs. Those dialogs are screenshot and clicked while the reply is awaited. The product list
 * comes from the billing.products property, set here only if absent.
 */
package start

import android.app.AlertDialog
import android.webkit.WebView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.fenrivel.base.activities.UIActivity
import com.fenrivel.utils.helpers.AppPreferences
import gameapi.GameApiServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import com.fenrivel.base.R
import java.io.File

/**
 * The game page's bridge messages (current user, then the store's get, buy, finishTransactions,
 * getActiveSubscriptions) sent to the game screen as the page sends them, with the game API and
 * billing stand-ins on this machine. The user pays the first buy only; an unfinished purchase of an
 * earlier run is ignored through the two store dialogs. Each reply handed back to the page is
 * printed; screenshots of the dialogs go to target/store-start. -Dbilling.products replaces the
 * products the billing stand-in knows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StoreStart {
    private val out = File("target/store-start").apply { deleteRecursively(); mkdirs() }

    @Test
    fun start() {
        // Builds a one-time offer in micros: 990000 is 0,99 € and 4490000 is 4,49 €.
        val price = { micros: Int, text: String -> """{"priceAmountMicros":$micros,"formattedPrice":"$text","priceCurrencyCode":"EUR"}""" }
        if (System.getProperty("billing.products") == null) System.setProperty("billing.products", """[
            {"productId":"gems_100","type":"inapp","oneTimePurchaseOfferDetails":${price(990000, "0,99 €")}},
            {"productId":"gems_500","type":"inapp","oneTimePurchaseOfferDetails":${price(4490000, "4,49 €")}}]""")
        GameApiServer().use { api ->
            AppPreferences.setApiUrl(api.url)
            val webView = Robolectric.buildActivity(UIActivity::class.java).setup().get().findViewById<WebView>(R.id.gameWebView)
            val bridge = shadowOf(webView).getJavascriptInterface("nativeBridge") as UIActivity
            var calls = 0
            fun send(action: String, args: String, service: String = "Store", whileWaiting: () -> Unit = {}) {
                // Ids combine the action and a running count, e.g. buy-3 for the third send, so
                // two buys of the same product get different ids.
                val callbackId = "$action-${++calls}"
                bridge.exec(service, action, callbackId, args)
                // Runs after exec and before the wait, for steps whose reply only comes once the
                // dialogs are answered.
                whileWaiting()
                println(await { shadowOf(webView).lastEvaluatedJavascript?.takeIf { "\"$callbackId\"" in it } })
            }
            val buy = """[{"storeId":"google","type":"inapp","itemId":"gems","productId":"gems_100","receiverId":"u42"}]"""
            send("update", """[{"token":"tk1","userData":{"profile":{"id":"u42","username":{"currentUsername":"Ana",
                "usernamesUsed":[]},"isVip":false,"level":3},"analytics":{},"settings":{"lang":"en"}}}]""", "CurrentUser")
            send("get", """[[{"id":"g1","product":{"google":"gems_100","apple":""},"type":"inapp"},
                {"id":"g2","product":{"google":"gems_500","apple":""},"type":"inapp"}]]""")
            // The first buy is paid through this flag; it is not set again before the second buy.
            BillingClient.payNextFlow = true
            send("buy", buy)
            shot(dialog("Purchase complete"), "1-purchase-complete")
            send("buy", buy)
            // A gems_500 purchase with token earlier, which no buy of this run made, becomes an
            // owned purchase for finishTransactions to find.
            BillingClient.ownedPurchases.add(Purchase("""{"productId":"gems_500","purchaseToken":"earlier","orderId":"GPA.1"}""", ""))
            send("finishTransactions", "[]") {
                // Negative on the first dialog, then positive on the confirmation, ignores the
                // unfinished purchase.
                shot(dialog("Unfinished purchases"), "2-unfinished-purchases").getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
                shot(dialog("Ignore purchases?"), "3-ignore-purchases").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            }
            send("getActiveSubscriptions", "[]")
            println("Game API transactions: ${api.transactions.values}, processed: ${api.processed}")
        }
    }

    private fun dialog(title: String) =
        await { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing && shadowOf(it).title == title } }

    /**
     * Returns the dialog so a button can be clicked right after the screenshot.
     */
    private fun shot(dialog: AlertDialog, name: String): AlertDialog {
        screenshot(dialog.window!!.decorView, File(out, "$name.png"))
        return dialog
    }
}
