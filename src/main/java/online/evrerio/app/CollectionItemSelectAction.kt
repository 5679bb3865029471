/*
 * Binds one collection to a select callback as a no-argument action that passes it on.
 */
package online.evrerio.app

import online.evrerio.app.data.ShopifyCollection

internal class CollectionItemSelectAction(
    private val onSelect: (ShopifyCollection) -> Unit,
    private val collection: ShopifyCollection,
) : () -> Unit {
    override fun invoke() = onSelect(collection)
}
