package online.evrerio.app

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

/**
 * Binds the scope and screen state holders into a one-argument callback, so a product tap passes
 * only the product and openProduct receives everything else.
 */
private class OpenProductHandler(
    private val scope: CoroutineScope,
    private val selectedProduct: MutableState<StoreProduct?>,
    private val products: MutableState<List<StoreProduct>>,
    private val similarProducts: MutableState<List<StoreProduct>>,
    private val buyNowError: MutableState<String?>,
    private val productDetailsError: MutableState<String?>,
    private val productDetailsLoading: MutableState<Boolean>,
) : (StoreProduct) -> Unit {
    override fun invoke(product: StoreProduct) = openProduct(
        scope = scope,
        selectedProduct = selectedProduct,
        products = products,
        similarProducts = similarProducts,
        buyNowError = buyNowError,
        productDetailsError = productDetailsError,
        productDetailsLoading = productDetailsLoading,
        product = product,
    )
}
