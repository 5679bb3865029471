/*
 * Adapts toggleFavorite into a (StoreProduct) -> Unit value by binding the preferences and
 * favorite-ID state it needs.
 */
package online.evrerio.app

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal class DetailFavoriteToggle(
    private val preferences: SharedPreferences,
    private val favoriteProductIds: MutableState<Set<String>>,
) : (StoreProduct) -> Unit {

    /**
     * Every call forwards the same bound state objects.
     */
    override fun invoke(product: StoreProduct) {
        toggleFavorite(preferences, favoriteProductIds, product)
    }
}
