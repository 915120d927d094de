package com.fenrivel.base.store

import com.google.gson.annotations.SerializedName

//The purchase data to be validated.
data class ValidatePurchaseModel(
    @SerializedName("receipt")
    val receipt: String,
    @SerializedName("transactionId")
    val transactionId: String
)
