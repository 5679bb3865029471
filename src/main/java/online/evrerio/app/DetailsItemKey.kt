/*
 * Maps a list index to its product's key via key(items[index]).
 */
package online.evrerio.app

internal class DetailsItemKey(
    private val key: (StoreProduct) -> Any,
    private val items: List<StoreProduct>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
