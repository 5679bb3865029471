/*
 * Binds one product to the favorite-toggle callback as a no-argument click action.
 */
package online.evrerio.app

internal class FavoriteToggleAction(
    private val onFavoriteToggle: (StoreProduct) -> Unit,
    private val product: StoreProduct,
) : () -> Unit {
    override fun invoke() = onFavoriteToggle(product)
}
