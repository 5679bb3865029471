/*
 * Binds one product to onFavoriteToggle, giving a no-argument action that toggles it.
 */
package online.evrerio.app

private class ShelfFavoriteAction(
    private val onFavoriteToggle: (StoreProduct) -> Unit,
    private val product: StoreProduct,
) : () -> Unit {
    override fun invoke() {
        onFavoriteToggle(product)
    }
}
