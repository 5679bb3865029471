package online.evrerio.app

internal class ProductOpenHandler(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val selectedProduct: androidx.compose.runtime.MutableState<StoreProduct?>,
    private val products: androidx.compose.runtime.MutableState<List<StoreProduct>>,
    private val similarProducts: androidx.compose.runtime.MutableState<List<StoreProduct>>,
    private val buyNowError: androidx.compose.runtime.MutableState<String?>,
    private val productDetailsError: androidx.compose.runtime.MutableState<String?>,
    private val productDetailsLoading: androidx.compose.runtime.MutableState<Boolean>,
) : (StoreProduct) -> Unit {

    override fun invoke(product: StoreProduct) {
        // Several arguments share a type, so a swapped order would still compile; it must match
        // openProduct's parameters.
        openProduct(
            scope,
            selectedProduct,
            products,
            similarProducts,
            buyNowError,
            productDetailsError,
            productDetailsLoading,
            product,
        )
    }
}
