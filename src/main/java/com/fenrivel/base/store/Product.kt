package com.fenrivel.base.store

import com.google.gson.annotations.SerializedName

//The store SKUs of an in-app product.
data class Product (
    //The Google product SKU.
    @SerializedName("google")
    var google: String,
    //The Apple product SKU.
    @SerializedName("apple")
    var apple: String
)
