/*
 * Gives each attribution event a token, looked up from resources each time token(context) is
 * called.
 */
package com.fenrivel.base.attribution

import android.content.Context
import com.fenrivel.base.R

/**
 * The attribution events; each event's token is a string resource of the build.
 */
enum class AttributionEventName(private val tokenId: Int) {
    PURCHASE(R.string.attribution_purchase_token);

    fun token(context: Context): String = context.getString(tokenId)
}
