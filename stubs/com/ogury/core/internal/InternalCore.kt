// Stand-in for the Ogury ad SDK's core: the tokens other SDK parts stored in the app's preferences.
package com.ogury.core.internal

import android.content.Context

object InternalCore {
    @JvmStatic
    fun getToken(context: Context, name: String): String? =
        context.getSharedPreferences("core_tokens", Context.MODE_PRIVATE).getString(name, null)
}
