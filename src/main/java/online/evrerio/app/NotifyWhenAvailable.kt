/*
 * Adapts notifyWhenAvailable to a (StoreProduct) -> Unit bound to one Context.
 */
package online.evrerio.app

import android.content.Context

internal class NotifyWhenAvailable(
    private val context: Context,
) : (StoreProduct) -> Unit {
    override fun invoke(product: StoreProduct) =
        notifyWhenAvailable(context, product)
}
