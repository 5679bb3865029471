package online.evrerio.app

/**
 * Uses the same toggleFavorite as ListFavoriteToggle, so both write identical favorite state.
 */
internal class DetailFavoriteToggle(
    private val preferences: android.content.SharedPreferences,
    private val favoriteProductIds: androidx.compose.runtime.MutableState<Set<String>>,
) : (StoreProduct) -> Unit {

    override fun invoke(product: StoreProduct) {
        toggleFavorite(preferences, favoriteProductIds, product)
    }
}
