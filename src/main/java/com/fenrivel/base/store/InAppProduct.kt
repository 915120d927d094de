package com.fenrivel.base.store

import com.google.gson.annotations.SerializedName

//One record of the in-app product list.
data class InAppProduct (
    @SerializedName("id")
    var itemId: String,
    //The product SKUs per store.
    @SerializedName("product")
    var product: Product,
    @SerializedName("type")
    var type: String,
    //The group of the current item.
    @SerializedName("group")
    var group: String?
)
