/*
 * Binds one product to a notify-me callback, yielding a no-argument handler.
 */
package online.evrerio.app

internal class ProductGridNotifyMe(
    private val onNotifyMe: (StoreProduct) -> Unit,
    private val product: StoreProduct
) : () -> Unit {
    override fun invoke() {
        onNotifyMe(product)
    }
}
