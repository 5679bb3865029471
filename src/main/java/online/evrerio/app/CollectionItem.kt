/*
 * Renders the collection at a given lazy-list index as a clickable rounded card and reports taps
 * through onOpenCollection with that collection.
 */
package online.evrerio.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.evrerio.app.data.ShopifyCollection

internal class CollectionItem(
    private val items: List<ShopifyCollection>,
    private val onOpenCollection: (ShopifyCollection) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // items[index] throws when the index is outside the list, so the item count given to the
        // lazy list must match items.
        val collection = items[index]
        // Keyed on the callback and the collection, this click lambda is kept across
        // recompositions and rebuilt only when either changes.
        val onClick = remember(onOpenCollection, collection) { { onOpenCollection(collection) } }

        Surface(
            modifier = Modifier.clickable(onClick = onClick),
            shape = RoundedCornerShape(16.dp),
            color = ultraCard,
        ) {
            CollectionCardContent(collection)
        }
    }
}
