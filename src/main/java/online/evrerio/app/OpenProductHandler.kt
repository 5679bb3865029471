/*
 * Adapts openProduct into a (StoreProduct) -> Unit callback. It captures the coroutine scope and
 * the six state holders, so a click site only supplies the product.
 */
package online.evrerio.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class OpenProductHandler(
    private val scope: CoroutineScope,
    private val selectedProduct: MutableState<StoreProduct?>,
    private val products: MutableState<List<StoreProduct>>,
    private val similarProducts: MutableState<List<StoreProduct>>,
    private val buyNowError: MutableState<String?>,
    private val productDetailsError: MutableState<String?>,
    private val productDetailsLoading: MutableState<Boolean>
) : (StoreProduct) -> Unit {

    override fun invoke(product: StoreProduct) {
        // The arguments are positional and several share a type, such as the two product lists and
        // the two error strings, so swapping them here would still compile.
        openProduct(
            scope,
            selectedProduct,
            products,
            similarProducts,
            buyNowError,
            productDetailsError,
            productDetailsLoading,
            product
        )
    }
}
