package online.evrerio.app

import online.evrerio.app.data.ShopifyCollection
import online.evrerio.app.data.StorefrontApi

internal suspend fun loadCollectionProducts(
    collection: ShopifyCollection,
    collectionLoading: androidx.compose.runtime.MutableState<Boolean>,
    selectedCollectionProducts: androidx.compose.runtime.MutableState<List<StoreProduct>>,
    selectedCollectionTitle: androidx.compose.runtime.MutableState<String>,
    selectedCollectionSort: androidx.compose.runtime.MutableState<ProductSortOption>,
    loadError: androidx.compose.runtime.MutableState<String?>,
) {
    // The loading flag is set before the request and cleared in finally, so it resets on success
    // and on failure.
    collectionLoading.value = true
    try {
        // Products, title and sort change only after a successful fetch; on failure the previous
        // collection stays shown and only loadError is set.
        selectedCollectionProducts.value = StorefrontApi().fetchCollectionProducts(collection.id).map { it.toStoreProduct() }
        selectedCollectionTitle.value = collection.title
        // Every newly loaded collection starts sorted by name ascending.
        selectedCollectionSort.value = ProductSortOption.NAME_ASC
    } catch (error: Exception) {
        loadError.value = error.message ?: "تعذر تحميل القسم"
    } finally {
        collectionLoading.value = false
    }
}
