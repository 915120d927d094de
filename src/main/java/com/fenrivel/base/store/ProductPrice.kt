package com.fenrivel.base.store

import f5.c_2

//The price information of an in-app product.
data class ProductPrice(
    @c_2("priceMicros")
    val priceMicros: Long,
    @c_2("formattedPrice")
    val formattedPrice: String,
    @c_2("price")
    val price: Double,
    @c_2("currency")
    val currency: String
)
