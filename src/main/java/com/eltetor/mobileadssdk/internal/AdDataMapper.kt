/*
 * Maps a VAST URL string to an AdResponse built from it, usable as a function value.
 */
package com.eltetor.mobileadssdk.internal

import app.vast.AdResponse

internal object AdDataMapper : (String) -> AdResponse {
    override fun invoke(vastUrl: String): AdResponse = AdResponse(vastUrl)
}
