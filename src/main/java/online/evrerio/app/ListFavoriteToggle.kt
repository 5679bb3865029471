/*
 * Binds preferences and the favorite-ID set to toggleFavorite, giving a one-argument function that
 * callers invoke with only a product.
 */
package online.evrerio.app

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal class ListFavoriteToggle(
    private val preferences: SharedPreferences,
    private val favoriteProductIds: MutableState<Set<String>>,
) : (StoreProduct) -> Unit {

    /**
     * The body matches DetailFavoriteToggle; both forward to toggleFavorite.
     */
    override fun invoke(product: StoreProduct) {
        toggleFavorite(preferences, favoriteProductIds, product)
    }
}
