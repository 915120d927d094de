/*
 * Maps each store action to the string name used for it in messages.
 */
package com.fenrivel.base.store.messages

enum class StoreActions(val value: String) {
    GET("get"),
    BUY("buy"),
    FINISH_TRANSACTIONS("finishTransactions"),
    GET_ACTIVE_SUBSCRIPTIONS("getActiveSubscriptions");

}
