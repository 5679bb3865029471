/*
 * Immutable pair of a cart ID and its checkout URL string.
 */
package online.evrerio.app.data

data class ShopifyCartResult(
    val cartId: String,
    val checkoutUrl: String,
)
