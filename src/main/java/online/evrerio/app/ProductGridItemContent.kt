/*
 * Renders one product grid cell from an index. It looks up the product, wraps each of the four
 * product callbacks in a remembered action bound to that product, and hands them with the favorite
 * flag to ProductGridCard. Because each action is remembered on its callback and product, it keeps
 * the same instance across recompositions while both stay equal.
 */
package online.evrerio.app

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class ProductGridItemContent(
    private val items: List<StoreProduct>,
    private val favoriteProductIds: Set<String>,
    private val onFavoriteToggle: (StoreProduct) -> Unit,
    private val onNotifyMe: (StoreProduct) -> Unit,
    private val onOpenProduct: (StoreProduct) -> Unit,
    private val onAdd: (StoreProduct) -> Unit,
) {
    @Composable
    fun LazyGridItemScope.Content(index: Int) {
        // The index must lie within items, or this throws.
        val product = items[index]
        val favoriteClick = remember(onFavoriteToggle, product) {
            FavoriteToggleAction(onFavoriteToggle, product)
        }
        val notifyClick = remember(onNotifyMe, product) {
            NotifyMeAction(onNotifyMe, product)
        }
        val openClick = remember(onOpenProduct, product) {
            OpenProductAction(onOpenProduct, product)
        }
        val addClick = remember(onAdd, product) {
            AddAction(onAdd, product)
        }
        ProductGridCard(
            product = product,
            favorite = product.id in favoriteProductIds,
            onFavoriteClick = favoriteClick,
            onNotifyMe = notifyClick,
            onClick = openClick,
            onAdd = addClick,
        )
    }
}
