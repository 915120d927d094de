package com.fenrivel.base.store

import f5.c_2

//One record of the in-app product list.
data class InAppProduct (
    @c_2("id")
    var itemId: String,
    //The product SKUs per store.
    @c_2("product")
    var product: Product,
    @c_2("type")
    var type: String,
    //The group of the current item.
    @c_2("group")
    var group: String?
)
