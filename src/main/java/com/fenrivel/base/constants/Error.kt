/*
 * Pairs each store failure with a fixed numeric code and a readable text; codes run 1 to 11 with
 * no gaps or repeats, so a new entry takes the next unused number.
 */
package com.fenrivel.base.constants

/**
 * The store's errors, sent to the game page as {code, description}.
 */
enum class Error(val code: Int, val description: String) {
    FailedToInitialiseStore(1, "Failed to initialise the store"),
    FailedToMakePurchase(2, "Failed to make the purchase"),
    FailedToInitiatePurchase(3, "Failed to initiate the purchase"),
    PurchaseCancelled(4, "The purchase was cancelled"),
    FailedToProcessProducts(5, "Failed to process the products"),
    FailedToConsumePurchase(6, "Failed to consume the purchase"),
    FailedToValidateReceipt(7, "Failed to validate the receipt"),
    FailedToValidateTransaction(8, "Failed to validate the transaction"),
    AlreadyProcessed(9, "The purchase was already processed"),
    MissingPurchaseData(10, "The purchase is unknown to the server"),
    UnknownValidationError(11, "Unknown validation error")
}
