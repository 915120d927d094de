package com.eltetor.mobileadssdk.internal

import app.vast.SdkConfig

/**
 * Wraps a markup string into an SdkConfig, usable wherever a (String) -> SdkConfig function is
 * expected.
 */
internal object AdMarkupMapper : (String) -> SdkConfig {
    override fun invoke(adMarkup: String): SdkConfig = SdkConfig(adMarkup)
}
