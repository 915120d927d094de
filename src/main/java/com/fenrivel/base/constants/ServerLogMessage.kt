/*
 * value() lowercases the constant name, e.g. STORE_PURCHASE_FAILED becomes store_purchase_failed,
 * so renaming a constant changes the logged text.
 */
package com.fenrivel.base.constants

/**
 * The purchase events logged at the game API; value() is the message sent.
 */
enum class ServerLogMessage {
    STORE_PURCHASE_CANCELLED,
    STORE_PURCHASE_FAILED,
    STORE_PURCHASE_IGNORED,
    STORE_PURCHASE_VALIDATION_FAILED,
    STORE_PURCHASE_TRANSACTION_COMPLETE,
    STORE_PURCHASE_CONSUME_FAILED;

    fun value(): String = name.lowercase()
}
