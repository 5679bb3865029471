/*
 * Maps a list index to its product's content type via contentType.
 */
package online.evrerio.app

internal class ShelfContentType(
    private val contentType: (StoreProduct) -> Any?,
    private val items: List<StoreProduct>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
