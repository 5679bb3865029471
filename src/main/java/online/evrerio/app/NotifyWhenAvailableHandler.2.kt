package online.evrerio.app

/**
 * Binds a Context so notifyWhenAvailable can be passed as a product callback.
 */
internal class NotifyWhenAvailableHandler(private val context: android.content.Context) : (StoreProduct) -> Unit {

    override fun invoke(product: StoreProduct) {
        notifyWhenAvailable(context, product)
    }
}
