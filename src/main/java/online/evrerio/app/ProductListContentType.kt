/*
 * Maps a list index to a content type by applying the given function to that product.
 */
package online.evrerio.app

class ProductListContentType(
    private val contentType: (StoreProduct) -> Any?,
    private val items: List<StoreProduct>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
