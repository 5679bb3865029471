/*
 * Binds one product to the add callback as a no-argument action.
 */
package online.evrerio.app

internal class AddAction(
    private val onAdd: (StoreProduct) -> Unit,
    private val product: StoreProduct,
) : () -> Unit {
    override fun invoke() = onAdd(product)
}
