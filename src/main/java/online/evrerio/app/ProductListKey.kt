/*
 * Maps a list index to a key by applying the key function to that product.
 */
package online.evrerio.app

class ProductListKey(
    private val key: (StoreProduct) -> Any,
    private val items: List<StoreProduct>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
