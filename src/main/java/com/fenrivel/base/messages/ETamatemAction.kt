/*
 * Lets Gson read the JSON string "login" as the single Login action.
 */
package com.fenrivel.base.messages

import com.google.gson.annotations.SerializedName

enum class ETamatemAction {
    @SerializedName("login")
    Login
}
