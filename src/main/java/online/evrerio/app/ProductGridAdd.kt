/*
 * Binds one product to an add callback, yielding a no-argument handler.
 */
package online.evrerio.app

internal class ProductGridAdd(
    private val onAdd: (StoreProduct) -> Unit,
    private val product: StoreProduct
) : () -> Unit {
    override fun invoke() {
        onAdd(product)
    }
}
