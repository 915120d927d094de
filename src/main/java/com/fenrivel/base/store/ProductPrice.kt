package com.fenrivel.base.store

import com.google.gson.annotations.SerializedName

//The price information of an in-app product.
data class ProductPrice(
    @SerializedName("priceMicros")
    val priceMicros: Long,
    @SerializedName("formattedPrice")
    val formattedPrice: String,
    @SerializedName("price")
    val price: Double,
    @SerializedName("currency")
    val currency: String
)
