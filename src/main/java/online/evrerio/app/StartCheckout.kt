/*
 * Sends the cart lines to StorefrontApi.createCart and opens the returned checkoutUrl with an
 * ACTION_VIEW intent, reporting progress and failure through Compose state.
 */
package online.evrerio.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException
import online.evrerio.app.data.CartLineInput
import online.evrerio.app.data.StorefrontApi

internal suspend fun startCheckout(
    context: Context,
    checkoutLoading: MutableState<Boolean>,
    checkoutError: MutableState<String?>,
    cartLines: MutableState<List<CartLine>>,
) {
    // Loading is set and any earlier error is cleared before the request, so an old message is not
    // shown during a new attempt.
    checkoutLoading.value = true
    checkoutError.value = null
    try {
        val api = StorefrontApi()
        val checkout = api.createCart(
            cartLines.value.map { line ->
                val variantId = line.product.variantId ?: error("المنتج ${line.product.title} لا يحتوي على خيار شراء")
                CartLineInput(merchandiseId = variantId, quantity = line.quantity)
            }
        )
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(checkout.checkoutUrl)),
        )
    } catch (error: CancellationException) {
        // Rethrown so that coroutine cancellation propagates instead of appearing as a checkout
        // error.
        throw error
    } catch (error: Exception) {
        // A line with no variantId makes error() throw, which aborts the whole cart; that message
        // is shown here.
        checkoutError.value = error.message ?: "تعذر بدء الدفع"
    } finally {
        checkoutLoading.value = false
    }
}
