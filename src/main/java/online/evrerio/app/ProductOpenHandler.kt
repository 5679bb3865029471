/*
 * Packages a coroutine scope and six Compose state holders so that openProduct can be passed
 * around as a plain (StoreProduct) -> Unit callback.
 */
package online.evrerio.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class ProductOpenHandler(
    private val scope: CoroutineScope,
    private val selectedProduct: MutableState<StoreProduct?>,
    private val products: MutableState<List<StoreProduct>>,
    private val similarProducts: MutableState<List<StoreProduct>>,
    private val buyNowError: MutableState<String?>,
    private val productDetailsError: MutableState<String?>,
    private val productDetailsLoading: MutableState<Boolean>,
) : (StoreProduct) -> Unit {

    override fun invoke(product: StoreProduct) {
        // Argument order must follow openProduct's parameters. Because both error states are
        // String? and both lists hold StoreProduct, swapping either pair here would still compile.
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
