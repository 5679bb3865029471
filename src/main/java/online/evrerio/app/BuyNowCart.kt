/*
 * Starts a one-step purchase: it requires the product's variant, creates a one-line cart through
 * StorefrontApi and opens the cart's checkout URL with an ACTION_VIEW intent. Progress and failure
 * go to the caller's MutableState holders, and a successful launch clears the selected product.
 */
package online.evrerio.app

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException

import online.evrerio.app.data.CartLineInput
import online.evrerio.app.data.StorefrontApi

suspend fun buyNowCart(
    product: StoreProduct,
    quantity: Int,
    context: Context,
    buyNowLoading: MutableState<Boolean>,
    buyNowError: MutableState<String?>,
    selectedProduct: MutableState<StoreProduct?>,
) {
    buyNowLoading.value = true
    buyNowError.value = null
    try {
        val variantId = product.variantId
            ?: error("هذا المنتج لا يحتوي على خيار شراء متاح.")
        val cart = StorefrontApi()
            .createCart(listOf(CartLineInput(variantId, quantity)))
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(cart.checkoutUrl)))
        selectedProduct.value = null
    } catch (e: CancellationException) {
        // Rethrowing cancellation stops the coroutine instead of showing it as a purchase error.
        throw e
    } catch (e: Exception) {
        buyNowError.value = e.message ?: "تعذر بدء الشراء"
    } finally {
        buyNowLoading.value = false
    }
}
