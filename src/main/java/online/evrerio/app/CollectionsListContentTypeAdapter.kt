/*
 * Adapts a content-type function over items into one over list indexes by looking each index up in
 * items.
 */
package online.evrerio.app

import online.evrerio.app.data.ShopifyCollection

internal class CollectionsListContentTypeAdapter(
    private val contentType: (Any?) -> Any?,
    private val items: List<ShopifyCollection>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }

}
