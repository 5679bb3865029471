/*
 * Binds one product to the open callback as a no-argument action.
 */
package online.evrerio.app

internal class OpenProductAction(
    private val onOpenProduct: (StoreProduct) -> Unit,
    private val product: StoreProduct,
) : () -> Unit {
    override fun invoke() = onOpenProduct(product)
}
