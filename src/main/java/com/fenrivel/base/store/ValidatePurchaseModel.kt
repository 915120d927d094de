package com.fenrivel.base.store

import f5.c_2

//The purchase data to be validated.
data class ValidatePurchaseModel(
    @c_2("receipt")
    val receipt: String,
    @c_2("transactionId")
    val transactionId: String
)
