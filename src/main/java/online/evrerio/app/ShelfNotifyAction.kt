/*
 * Binds one product to onNotifyMe, giving a no-argument action calling onNotifyMe(product).
 */
package online.evrerio.app

private class ShelfNotifyAction(
    private val onNotifyMe: (StoreProduct) -> Unit,
    private val product: StoreProduct,
) : () -> Unit {
    override fun invoke() {
        onNotifyMe(product)
    }
}
