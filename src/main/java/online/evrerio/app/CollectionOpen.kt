/*
 * Binds one collection to an open callback, giving a no-argument handler that passes it on.
 */
package online.evrerio.app

import online.evrerio.app.data.ShopifyCollection

internal class CollectionOpen(
    private val onOpenCollection: (ShopifyCollection) -> Unit,
    private val collection: ShopifyCollection
) : () -> Unit {
    override fun invoke() {
        onOpenCollection(collection)
    }
}
