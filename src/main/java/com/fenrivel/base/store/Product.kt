package com.fenrivel.base.store

import f5.c_2

//The store SKUs of an in-app product.
data class Product (
    //The Google product SKU.
    @c_2("google")
    var google: String,
    //The Apple product SKU.
    @c_2("apple")
    var apple: String
)
