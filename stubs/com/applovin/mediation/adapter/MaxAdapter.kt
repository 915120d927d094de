// Stand-in for AppLovin MAX's adapter API, the side a mediated network implements: the adapter MAX
// initializes, its interstitial and rewarded parts, and the error an adapter reports to MAX.
package com.applovin.mediation.adapter

import android.app.Activity
import com.applovin.mediation.MaxError
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters

interface MaxAdapter {
    fun getAdapterVersion(): String

    fun getSdkVersion(): String

    fun initialize(parameters: MaxAdapterInitializationParameters, activity: Activity, onCompletionListener: OnCompletionListener)

    fun onDestroy()

    /**
     * Only three of the statuses MAX's adapter API defines; MAX also has values such as
     * NOT_INITIALIZED and DOES_NOT_APPLY.
     */
    enum class InitializationStatus { INITIALIZING, INITIALIZED_SUCCESS, INITIALIZED_FAILURE }

    fun interface OnCompletionListener {
        fun onCompletion(status: InitializationStatus, errorMessage: String?)
    }
}

interface MaxInterstitialAdapter {
    fun loadInterstitialAd(parameters: MaxAdapterResponseParameters, activity: Activity, listener: MaxInterstitialAdapterListener)

    fun showInterstitialAd(parameters: MaxAdapterResponseParameters, activity: Activity, listener: MaxInterstitialAdapterListener)
}

interface MaxRewardedAdapter {
    fun loadRewardedAd(parameters: MaxAdapterResponseParameters, activity: Activity, listener: MaxRewardedAdapterListener)

    fun showRewardedAd(parameters: MaxAdapterResponseParameters, activity: Activity, listener: MaxRewardedAdapterListener)
}

/** MAX's error [code] and message, with the network's own code and message. */
class MaxAdapterError(
    code: Int,
    message: String,
    val thirdPartySdkErrorCode: Int = 0,
    val thirdPartySdkErrorMessage: String? = null
) : MaxError(code, message) {
    constructor(error: MaxAdapterError, thirdPartySdkErrorCode: Int, thirdPartySdkErrorMessage: String?) :
        this(error.code, error.message, thirdPartySdkErrorCode, thirdPartySdkErrorMessage)

    companion object {
        @JvmField
        val INTERNAL_ERROR = MaxAdapterError(-1, "Internal error")
    }
}
