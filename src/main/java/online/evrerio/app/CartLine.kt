/*
 * An immutable pairing of a product with a quantity. The quantity has no range check.
 */
package online.evrerio.app

data class CartLine(val product: StoreProduct, val quantity: Int)
