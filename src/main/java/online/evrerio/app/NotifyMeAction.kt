/*
 * Binds one product to the notify-me callback as a no-argument action.
 */
package online.evrerio.app

internal class NotifyMeAction(
    private val onNotifyMe: (StoreProduct) -> Unit,
    private val product: StoreProduct,
) : () -> Unit {
    override fun invoke() = onNotifyMe(product)
}
