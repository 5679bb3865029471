/*
 * Tests the cart. Adding from product details, checkout and buy-now all go through the
 * StorefrontStub's cart creation, and a product without a variant is refused at checkout.
 * changeCartQuantity is also run on a bare state holder. checkoutCart links a started checkout
 * intent back to the lines the stub recorded for that cart.
 */
package online.evrerio.app

import android.content.Intent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class CartTest : AppTest() {
    private fun addFromDetails(title: String) {
        rule.clickFirst(title)
        rule.clickFirst("أضف للسلة")
        // Leaves the details screen so the next title is clicked in the list.
        rule.onNodeWithText("رجوع").performClick()
    }

    /** The cart that the stand-in made for the started checkout, as (merchandise id, quantity) lines. */
    private fun checkoutCart(intent: Intent): List<Pair<String, Int>> {
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assert(intent.dataString!!.startsWith(stub.server.url("/checkouts/cn/").toString()))
        // The URL's last segment is the key of the stub's recorded cart, and getValue throws if no
        // such cart exists.
        val lines = stub.carts.getValue(intent.data!!.lastPathSegment!!)
        return List(lines.length()) { lines.getJSONObject(it).let { line -> line.getString("merchandiseId") to line.getInt("quantity") } }
    }

    @Test
    fun checkoutOpensTheCartOfAllLines() {
        rule.launchHome()
        addFromDetails("هودي ألترا")
        addFromDetails("هودي ألترا")
        addFromDetails("نظارة شمسية")
        rule.clickTab("السلة")
        rule.onNodeWithText("الإجمالي: 453.00").assertExists()
        rule.onNodeWithText("إتمام الشراء").performClick()
        val lines = checkoutCart(rule.nextStartedActivity())
        // Two adds of one product become a single line with quantity 2, and lines keep the order
        // of first addition.
        assertEquals(listOf("gid://shopify/ProductVariant/2001" to 2, "gid://shopify/ProductVariant/2006" to 1), lines)
    }

    @Test
    fun buyNowOpensAOneLineCartWithTheQuantity() {
        rule.launchHome()
        rule.clickFirst("هودي ألترا")
        // Raises the details quantity to 2, which the one-line cart must carry.
        rule.onNodeWithText("+").performClick()
        rule.onNodeWithText("اشترِ الآن").performClick()
        assertEquals(listOf("gid://shopify/ProductVariant/2001" to 2), checkoutCart(rule.nextStartedActivity()))
        // Buy now also closes the details screen.
        rule.onNodeWithText("رجوع").assertDoesNotExist()
    }

    @Test
    fun productWithoutVariantCannotBeCheckedOut() {
        rule.launchHome()
        rule.clickTab("الأقسام")
        rule.onNodeWithText("إكسسوارات").performClick()
        rule.waitForText("بطاقة هدية")
        addFromDetails("بطاقة هدية")
        rule.clickTab("السلة")
        rule.onNodeWithText("إتمام الشراء").performClick()
        // The error names the product, and no checkout starts.
        rule.waitForText("المنتج بطاقة هدية لا يحتوي على خيار شراء")
    }

    @Test
    fun quantityChangesRaiseLowerAndRemoveLines() {
        val hoodie = StoreProduct("1", "h", "هودي", "", "10", null, emptyList(), true, "v1", 10.0, null)
        val cartLines = mutableStateOf(emptyList<CartLine>())
        // A delta of 1 adds a line or raises an existing one, and reaching 0 removes the line
        // instead of keeping it at zero.
        changeCartQuantity(cartLines, hoodie, 1)
        changeCartQuantity(cartLines, hoodie, 1)
        assertEquals(listOf(CartLine(hoodie, 2)), cartLines.value)
        changeCartQuantity(cartLines, hoodie, -1)
        assertEquals(listOf(CartLine(hoodie, 1)), cartLines.value)
        changeCartQuantity(cartLines, hoodie, -1)
        assertEquals(emptyList<CartLine>(), cartLines.value)
    }
}
