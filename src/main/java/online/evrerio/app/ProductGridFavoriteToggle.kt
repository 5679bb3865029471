/*
 * Binds one product to a favorite-toggle callback, yielding a no-argument handler.
 */
package online.evrerio.app

internal class ProductGridFavoriteToggle(
    private val onFavoriteToggle: (StoreProduct) -> Unit,
    private val product: StoreProduct
) : () -> Unit {
    override fun invoke() {
        onFavoriteToggle(product)
    }
}
