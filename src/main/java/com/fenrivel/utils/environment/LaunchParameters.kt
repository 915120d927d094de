/*
 * Holds launch parameters as shared mutable strings in a companion object. applyDeeplink fills
 * them from a DeeplinkData, and clear resets them to empty.
 */
package com.fenrivel.utils.environment

import attribution.DeeplinkData
import org.json.JSONObject

class LaunchParameters {
    companion object {
        private val instance by lazy { InstanceHolder.launchParameters }

        public var action: String = ""
        public var source: String = ""
        public var target: String = ""
        public var path: String = ""
        public var campaign: String = ""
        public var data: String = ""
        public var promoCode: String = ""

        /**
         * Resets all seven fields to empty, campaign included.
         */
        fun clear() {
            action = ""
            source = ""
            target = ""
            path = ""
            campaign = ""
            data = ""
            promoCode = ""
        }

        /**
         * Overwrites every field except campaign, which keeps whatever value it held before.
         */
        fun applyDeeplink(deeplinkData: DeeplinkData) {
            action = deeplinkData.action
            source = deeplinkData.source
            target = deeplinkData.target
            path = deeplinkData.path
            data = deeplinkData.data
            promoCode = deeplinkData.promoCode

            // A promo code turns the launch into a redeem action with the code as its data
            if (promoCode.isNotEmpty()) {
                // Replaces the deeplink's own action. For example, promo code ABC gives data
                // {"promoCode":"ABC"}, and deeplinkData.data is discarded.
                this.action = "redeemPromoCode"

                val dataObject = JSONObject()
                dataObject.put("promoCode", promoCode)
                val dataString = dataObject.toString()
                data = dataString
            }
        }
    }

    private object InstanceHolder {
        val launchParameters = LaunchParameters()
    }
}
