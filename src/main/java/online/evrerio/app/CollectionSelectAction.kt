/*
 * Fixes one collection so that invoking with no arguments calls the select callback with it.
 */
package online.evrerio.app

import online.evrerio.app.data.ShopifyCollection

internal class CollectionSelectAction(
    private val onSelect: (ShopifyCollection) -> Unit,
    private val collection: ShopifyCollection,
) : () -> Unit {
    override fun invoke() = onSelect(collection)
}
