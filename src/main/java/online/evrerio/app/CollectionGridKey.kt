/*
 * Turns a grid index into a key by applying the key function to that collection.
 */
package online.evrerio.app

import online.evrerio.app.data.ShopifyCollection

class CollectionGridKey(
    private val key: (ShopifyCollection) -> Any,
    private val items: List<ShopifyCollection>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
