package com.fenrivel.base.commands.controllers

import com.fenrivel.base.R
import command.Command
import android.app.Activity
import com.fenrivel.utils.environment.LaunchParameters
import com.facebook.applinks.AppLinkData
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import attribution.AttributionManager
import logging.Logger2
import org.json.JSONObject
import org.koin.java.KoinJavaComponent

/**
 * DeepLinkCommand
 * Command for processing deep links from various sources
 */
class DeepLinkCommand(private val activity: Activity): Command {

    /**
     * Resolved from Koin on the first access to value, which happens only when the intent has a
     * URI.
     */
    private val deepLinkHandler: Lazy<AttributionManager> = KoinJavaComponent.inject(AttributionManager::class.java)

    // Register Facebook callback
    private fun registerFacebookDeepLink() {
        // The deferred link arrives asynchronously. Its route and affiliateId can be set after
        // execute has returned, after the values set here.
        AppLinkData.fetchDeferredAppLinkData(activity) {
            handleFacebookLink(it)
        }
    }

    // Process Facebook deep link data
    private fun handleFacebookLink(appLinkData: AppLinkData?) {
        // targetUri!! throws if the received link has no target URI.
        appLinkData?.also { link ->
            Logger2.info(activity, "Received DeepLink from Facebook: uri ${link.targetUri}")

            // Extract Facebook link parameters
            val forwardTo = link.targetUri!!.getQueryParameter("route")
            val affiliateId = link.targetUri!!.getQueryParameter("affiliateId")

            forwardTo?.also { LaunchParameters.path = it }
            affiliateId?.also { LaunchParameters.source = it }
        }
    }

    // Process intent data
    private fun processIntentData() {
        val sourceIntent = activity.intent
        // Runs only when the intent carries a URI. The Facebook fetch is registered only in that
        // case.
        sourceIntent.data?.also { targetUri ->

            // Pass to the attribution manager
            deepLinkHandler.value.handleDeepLink(activity, targetUri)

            // Read all possible parameters from link
            var action = targetUri.getQueryParameter("forwardTo")
            val affiliateId = targetUri.getQueryParameter("affiliateId")

            val forwardTo = targetUri.getQueryParameter("forwardto")
            val affiliateid = targetUri.getQueryParameter("affiliateid")

            val referralId = targetUri.getQueryParameter("referralId")
            var informationData = targetUri.getQueryParameter("data")

            val forwardPath = targetUri.getQueryParameter("route")
            val promoCode = targetUri.getQueryParameter("promoCode")

            // Register Facebook deep link
            registerFacebookDeepLink()

            // A promoCode replaces both forwardTo and data. The action becomes redeemPromoCode and
            // the data becomes {"promoCode": <value>}.
            if (promoCode != null) {
                val json = JSONObject()
                json.put("promoCode", promoCode)
                informationData = json.toString()
                action = "redeemPromoCode"
            }

            // Set launch parameters
            forwardTo?.also { LaunchParameters.action = it }
            // Each key is applied in lowercase first and then in camelCase. When both forms are
            // present, the camelCase value is set last.
            action?.also { LaunchParameters.action = it }
            affiliateid?.also { LaunchParameters.source = it }
            affiliateId?.also { LaunchParameters.source = it }
            referralId?.also { LaunchParameters.target = it } // Affiliate referral id
            informationData?.also { LaunchParameters.data = it }
            forwardPath?.also { LaunchParameters.path = it }
        }
    }

    // Process intent extras
    private fun processExtras() {
        val sourceIntent = activity.intent

        // Campaign tag
        sourceIntent.getStringExtra("_ddCampaign")?.also { it -> LaunchParameters.campaign = it }

        // Action parameter
        sourceIntent.getStringExtra("forwardto")?.also { it -> LaunchParameters.action = it }
        // The lowercase key is applied before the camelCase one, the same order as in
        // processIntentData.
        sourceIntent.getStringExtra("forwardTo")?.also { it -> LaunchParameters.action = it }

        // Affiliate id
        sourceIntent.getStringExtra("affiliateid")?.also { it -> LaunchParameters.source = it }
        // The camelCase affiliateId is set after the lowercase form.
        sourceIntent.getStringExtra("affiliateId")?.also { it -> LaunchParameters.source = it }

        // Informational data
        sourceIntent.getStringExtra("data")?.also { it -> LaunchParameters.data = it }

        // Target route in app
        sourceIntent.getStringExtra("route").also { it -> it?.let { LaunchParameters.path = it } }

        // Read composite extra data
        sourceIntent.getStringExtra("extra")?.also { extras ->
            val extraJson = try { Gson().fromJson(extras, JsonObject::class.java) } catch (e: JsonSyntaxException) { null }
            // Only forwardTo is read from the composite extra. It is set after the plain extras,
            // so it is the last action set in this method. An empty or malformed extra is skipped.
            if (extraJson?.has("forwardTo") == true) {
                LaunchParameters.action = extraJson.get("forwardTo").asString
            }
        }
    }

    // Reads launch parameters from the intent and the configured affiliate id
    override fun execute() {
        // Order: URI parameters, then extras, then the configured affiliate id. A non-empty
        // AFFILIATE_ID resource is therefore the last source set here.
        processIntentData()
        processExtras()

        val redirectPartnerId: String = activity.resources.getString(R.string.AFFILIATE_ID)
        if (redirectPartnerId.isNotEmpty()) {
            LaunchParameters.source = redirectPartnerId
        }
    }
}
