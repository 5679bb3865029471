/*
 * Binds one product to onOpenProduct, giving a no-argument action calling onOpenProduct(product).
 */
package online.evrerio.app

private class ShelfOpenAction(
    private val onOpenProduct: (StoreProduct) -> Unit,
    private val product: StoreProduct,
) : () -> Unit {
    override fun invoke() {
        onOpenProduct(product)
    }
}
