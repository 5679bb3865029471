/*
 * Renders the product at a given lazy-list index as a ProductTile. The tile is marked favorite
 * when the product's id is in favoriteProductIds, and each of the four product callbacks is bound
 * to that product.
 */
package online.evrerio.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class DetailsItem(
    private val items: List<StoreProduct>,
    private val favoriteProductIds: Set<String>,
    private val onFavoriteToggle: (StoreProduct) -> Unit,
    private val onNotifySimilar: (StoreProduct) -> Unit,
    private val onOpenSimilar: (StoreProduct) -> Unit,
    private val onAddSimilar: (StoreProduct) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val product = items[index]
        // Membership is by id, so an empty set marks no tile as favorite.
        val isFavorite = product.id in favoriteProductIds
        // Each bound lambda is remembered and keyed on its callback and the product. The tile gets
        // the same instances across recompositions until either changes.
        val onFavorite = remember(onFavoriteToggle, product) { { onFavoriteToggle(product) } }
        val onNotify = remember(onNotifySimilar, product) { { onNotifySimilar(product) } }
        val onOpen = remember(onOpenSimilar, product) { { onOpenSimilar(product) } }
        val onAdd = remember(onAddSimilar, product) { { onAddSimilar(product) } }

        ProductTile(
            product = product,
            isFavorite = isFavorite,
            onFavoriteToggle = onFavorite,
            onNotifyMe = onNotify,
            onOpenProduct = onOpen,
            onAdd = onAdd,
        )
    }
}
