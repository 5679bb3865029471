package online.evrerio.app

import android.content.Context

/**
 * Captures the Context so callers pass only the product.
 */
internal class NotifyWhenAvailableHandler(private val context: Context) : Function1<StoreProduct, Unit> {

    override fun invoke(p1: StoreProduct) {
        notifyWhenAvailable(context, p1)
    }
}
