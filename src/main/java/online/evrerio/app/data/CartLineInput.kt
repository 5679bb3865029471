/*
 * Immutable pair of a merchandise ID and a quantity, compared by value.
 */
package online.evrerio.app.data

data class CartLineInput(
    val merchandiseId: String,
    val quantity: Int,
)
