/*
 * Ads error statuses, each paired with a string code.
 */
package com.fenrivel.external.ads.core

enum class AdsErrorStatus(private val value: String) {
    NoConnection("noConnection"),
    NoAdsToShow("noAdsToShow"),
    GenericError("genericError");

    /**
     * Throws NoSuchElementException when no entry's code matches.
     */
    fun get(value: String): AdsErrorStatus = values().first{it.value == value}

    override fun toString(): String = value
}
