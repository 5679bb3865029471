/*
 * Adapts toggleFavorite into a (StoreProduct) -> Unit callback that binds the SharedPreferences
 * instance and the favorite-ID state, so callers pass only the product.
 */
package online.evrerio.app

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal class ToggleFavoriteHandler(
    private val preferences: SharedPreferences,
    private val favoriteProductIds: MutableState<Set<String>>
) : (StoreProduct) -> Unit {

    override fun invoke(product: StoreProduct) {
        toggleFavorite(preferences, favoriteProductIds, product)
    }
}
