/*
 * Adapts an item-level key function into one over list indexes by looking each index up in items.
 */
package online.evrerio.app

import online.evrerio.app.data.ShopifyCollection

internal class CollectionsListKeyAdapter(
    private val key: (Any?) -> Any,
    private val items: List<ShopifyCollection>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }

}
