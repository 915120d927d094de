/*
 * A stateless singleton function: each call builds a new SdkConfig from the raw response text.
 */
package com.eltetor.mobileadssdk.internal

import app.vast.SdkConfig

/**
 * Reads the init response into an SdkConfig, usable wherever a (String) -> SdkConfig function is
 * expected.
 */
internal object SdkConfigMapper : (String) -> SdkConfig {
    override fun invoke(response: String): SdkConfig = SdkConfig(response)
}
