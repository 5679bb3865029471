package online.evrerio.app

/**
 * Binds preferences and favorite state so toggleFavorite can be passed as a product callback.
 */
internal class ListFavoriteToggle(
    private val preferences: android.content.SharedPreferences,
    private val favoriteProductIds: androidx.compose.runtime.MutableState<Set<String>>,
) : (StoreProduct) -> Unit {

    override fun invoke(product: StoreProduct) {
        toggleFavorite(preferences, favoriteProductIds, product)
    }
}
