package com.eltetor.mobileadssdk.internal

import app.vast.AdViewController as AdPlayerHolder

/**
 * The close button's action: closes the session that shows the ad.
 */
internal class AdCompletionChecker(private val playerHolder: AdPlayerHolder) : () -> Unit {
    override fun invoke() {
        playerHolder.primaryPlayer?.onClosed()
        playerHolder.fallbackPlayer?.onClosed()
    }
}
