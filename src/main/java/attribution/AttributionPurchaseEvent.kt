/*
 * As a data class, its equality and toString cover all five purchase fields.
 */
package attribution

data class AttributionPurchaseEvent(
    val productId: String,
    val price: Double,
    val currency: String,
    val orderId: String,
    val token: String
)
