/*
 * Binds one product to an open callback as a no-argument handler for it.
 */
package online.evrerio.app

internal class ProductOpen(
    private val onOpenProduct: (StoreProduct) -> Unit,
    private val product: StoreProduct
) : () -> Unit {
    override fun invoke() {
        onOpenProduct(product)
    }
}
