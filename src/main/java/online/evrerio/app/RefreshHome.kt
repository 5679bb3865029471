package online.evrerio.app

import androidx.compose.runtime.MutableState
import online.evrerio.app.data.ShopifyCollection

/**
 * Hands all six state holders, in the same order, to refreshHomeCatalog, adding no
 * handling of its own.
 */
internal suspend fun refreshHome(
    loading: MutableState<Boolean>,
    loadError: MutableState<String?>,
    products: MutableState<List<StoreProduct>>,
    newestProducts: MutableState<List<StoreProduct>>,
    ultraFridayProducts: MutableState<List<StoreProduct>>,
    collections: MutableState<List<ShopifyCollection>>
) {
    refreshHomeCatalog(
        loading,
        loadError,
        products,
        newestProducts,
        ultraFridayProducts,
        collections
    )
}
