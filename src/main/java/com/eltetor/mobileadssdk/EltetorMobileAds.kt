package com.eltetor.mobileadssdk

import android.content.Context
import androidx.annotation.Size
import com.eltetor.mobileadssdk.internal.EltetorMobileAdsInternal

object EltetorMobileAds {
    /**
     * Starts SDK initialization and reports the result to [callback]
     */
    @JvmStatic
    fun initializeInternal(
        context: Context,
        @Size(min = 36L, max = 36L) apiKey: String,
        adapterVersion: String,
        adapterName: String,
        callback: InitializationCallback?
    ) {
        EltetorMobileAdsInternal.initialize(
            context = context,
            apiKey = apiKey,
            adapterVersion = adapterVersion,
            adapterName = adapterName,
            callback = callback
        )
    }

    /**
     * Using to get the SDK version
     *
     * Eg: 2.0.0
     */
    @JvmStatic
    fun getVersion() = "2.0.0"

    /**
     * Before start load ads function, you register initialization with your APIKey
     *
     * Reports the initialization result to [onComplete]
     */
    @JvmStatic
    fun initialize(
        context: Context,
        @Size(min = 36L, max = 36L) apiKey: String,
        adapterVersion: String,
        adapterName: String,
        onComplete: (InitializationStatus, String?) -> Unit
    ) {
        // Wraps the lambda in an InitializationCallback so both entry points share one
        // initialization path. Unlike initializeInternal, this route never passes a null callback.
        initializeInternal(
            context = context,
            apiKey = apiKey,
            adapterVersion = adapterVersion,
            adapterName = adapterName,
            object : InitializationCallback {
                override fun onResult(
                    initializationStatus: InitializationStatus,
                    message: String?
                ) {
                    onComplete(initializationStatus, message)
                }
            }
        )
    }

    /**
     * Define current SDK initialization status
     *
     * INITIALIZED_SUCCESS - the SDK is initialized with success
     * INITIALIZING - the SDK is in progress of initialization
     * INITIALIZED_FAILURE - the SDK failed to initialize
     */
    enum class InitializationStatus {
        INITIALIZING,
        INITIALIZED_SUCCESS,
        INITIALIZED_FAILURE
    }

    /**
     * Notify SDK initialization completion
     */
    fun interface InitializationCallback {
        /**
         * message is nullable, so handlers must accept a result that carries no text.
         */
        fun onResult(status: InitializationStatus, message: String?)
    }
}
