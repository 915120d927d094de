// Stand-in for AppLovin MAX's mediation host: the base class of a network's adapter, and the part
// of MAX that runs it (MaxMediationHost): it creates the adapter class it is given with its SDK,
// initializes it with the network's app_id, loads and shows interstitial and rewarded ads through
// it for the network's placement, and passes the adapter's callbacks on to the listener it is
// given. destroy ends the adapter.
package com.applovin.mediation.adapters

import android.app.Activity
import android.os.Bundle
import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.MaxInterstitialAdapter
import com.applovin.mediation.adapter.MaxRewardedAdapter
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.sdk.AppLovinSdk

/**
 * Empty here, and the sdk argument is dropped; MAX's MediationAdapterBase keeps the SDK and gives
 * adapters helpers such as log and getWrappingSdk.
 */
abstract class MediationAdapterBase(sdk: AppLovinSdk) : MaxAdapter

class MaxMediationHost(adapterClassName: String, private val activity: Activity) {
    private val adapter = Class.forName(adapterClassName).getConstructor(AppLovinSdk::class.java)
        .newInstance(AppLovinSdk.getInstance(activity)) as MaxAdapter

    fun initialize(appId: String, listener: MaxAdapter.OnCompletionListener) {
        val serverParameters = Bundle().apply { putString("app_id", appId) }
        adapter.initialize(MaxAdapterInitializationParameters(serverParameters), activity, listener)
    }

    fun loadInterstitialAd(placementId: String, listener: MaxInterstitialAdapterListener) =
        (adapter as MaxInterstitialAdapter).loadInterstitialAd(MaxAdapterResponseParameters(placementId), activity, listener)

    fun showInterstitialAd(placementId: String, listener: MaxInterstitialAdapterListener) =
        (adapter as MaxInterstitialAdapter).showInterstitialAd(MaxAdapterResponseParameters(placementId), activity, listener)

    fun loadRewardedAd(placementId: String, listener: MaxRewardedAdapterListener) =
        (adapter as MaxRewardedAdapter).loadRewardedAd(MaxAdapterResponseParameters(placementId), activity, listener)

    fun showRewardedAd(placementId: String, listener: MaxRewardedAdapterListener) =
        (adapter as MaxRewardedAdapter).showRewardedAd(MaxAdapterResponseParameters(placementId), activity, listener)

    fun destroy() = adapter.onDestroy()
}
