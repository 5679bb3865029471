package online.evrerio.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Item content of a product shelf list: shows the product at the given index as a tile.
 */
class ProductShelfItem(
    private val items: List<StoreProduct>,
    private val favoriteProductIds: Set<String>,
    private val onFavoriteToggle: (StoreProduct) -> Unit,
    private val onNotifyMe: (StoreProduct) -> Unit,
    private val onOpenProduct: (StoreProduct) -> Unit,
    private val onAdd: (StoreProduct) -> Unit
) {

    /**
     * index must be below items.size, or items[index] throws; favorite state comes from the set
     * captured when this object was built.
     */
    val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val product = items[index]
        ProductTile(
            product,
            favoriteProductIds.contains(product.id),
            { onFavoriteToggle(product) },
            { onNotifyMe(product) },
            { onOpenProduct(product) },
            { onAdd(product) }
        )
    }
}
