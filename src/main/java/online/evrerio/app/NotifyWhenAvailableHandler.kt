/*
 * Adapts notifyWhenAvailable into a per-product callback bound to one Android Context.
 */
package online.evrerio.app

import android.content.Context

internal class NotifyWhenAvailableHandler(private val context: Context) : (StoreProduct) -> Unit {

    override fun invoke(product: StoreProduct) {
        notifyWhenAvailable(context, product)
    }
}
