/*
 * Renders the collection at a grid index as a card whose click passes that collection to the
 * select callback.
 */
package online.evrerio.app

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import online.evrerio.app.data.ShopifyCollection

class CollectionsGridItem(
    private val items: List<ShopifyCollection>,
    private val onSelect: (ShopifyCollection) -> Unit
) {
    @Composable
    operator fun invoke(lazyGridItemScope: LazyGridItemScope, index: Int) {
        val collection = items[index]
        // The handler is remembered per callback and collection, so recomposition reuses the same
        // lambda until either one changes.
        CollectionGridCard(collection, remember(onSelect, collection) { { onSelect(collection) } })
    }

}
