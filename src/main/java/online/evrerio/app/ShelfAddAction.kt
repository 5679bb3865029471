/*
 * Binds one product to onAdd, giving a no-argument action calling onAdd(product).
 */
package online.evrerio.app

private class ShelfAddAction(
    private val onAdd: (StoreProduct) -> Unit,
    private val product: StoreProduct,
) : () -> Unit {
    override fun invoke() {
        onAdd(product)
    }
}
