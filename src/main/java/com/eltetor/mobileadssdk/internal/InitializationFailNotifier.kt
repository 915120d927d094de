package com.eltetor.mobileadssdk.internal

import com.eltetor.mobileadssdk.EltetorMobileAds

/**
 * Reports [EltetorMobileAds.InitializationStatus.INITIALIZED_FAILURE] with the
 * given [message] to [callback], if one is set, when [notifyFailure] is called.
 */
internal class InitializationFailNotifier(
    private val callback: EltetorMobileAds.InitializationCallback?,
    private val message: String
) {
    /**
     * Does nothing when no callback was given. Each call reports again with the same message.
     */
    fun notifyFailure() {
        callback?.onResult(EltetorMobileAds.InitializationStatus.INITIALIZED_FAILURE, message)
    }
}
