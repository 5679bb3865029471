/*
 * Fetches one collection's products from the storefront and writes them into caller-owned Compose
 * state, together with the collection title and a sort reset to name-ascending. The loading flag
 * is held for the whole call.
 */
package online.evrerio.app

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException
import online.evrerio.app.data.ShopifyCollection
import online.evrerio.app.data.StorefrontApi

/**
 * Loads all products for a single category.
 */
internal suspend fun loadCollectionProducts(
    collection: ShopifyCollection,
    collectionLoading: MutableState<Boolean>,
    selectedCollectionProducts: MutableState<List<StoreProduct>>,
    selectedCollectionTitle: MutableState<String?>,
    selectedCollectionSort: MutableState<ProductSortOption>,
    loadError: MutableState<String?>
) {
    collectionLoading.value = true
    try {
        // Load the products of the collection.
        val storefront = StorefrontApi()
        val all = storefront.fetchCollectionProducts(collection.id)
        selectedCollectionProducts.value = all.map { it.toStoreProduct() }
        selectedCollectionTitle.value = collection.title
        selectedCollectionSort.value = ProductSortOption.NAME_ASC
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops instead of being shown as a load error.
        throw e
    } catch (e: Exception) {
        // On failure the earlier products, title and sort stay as they were.
        loadError.value = e.message ?: "تعذر تحميل القسم"
    } finally {
        collectionLoading.value = false
    }
}
