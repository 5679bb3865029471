/*
 * Robolectric tests of MainActivity against the StorefrontStub set up by AppTest. They cover back
 * navigation through tabs and product details, opening, sorting and closing a collection, and a
 * collection whose load fails. They also cover product details, favourites across recreation, the
 * notify-me toast and the background pixel under night mode. sortOrdersByTitleAndPrice alone calls
 * sortProducts directly, without the UI.
 */
package online.evrerio.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class BrowseTest : AppTest() {
    @Test
    fun backClosesProductThenReturnsToPreviousTabs() {
        val scenario = rule.launchHome()
        // Goes through the activity's OnBackPressedDispatcher, the path the system back key takes,
        // so the app's registered callbacks handle it.
        val back = { scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() } }
        rule.clickTab("السلة")
        rule.clickTab("حسابي")
        rule.onNodeWithText("تسجيل الدخول").assertExists()
        // Each back undoes one tab switch in reverse order: the cart total appearing shows the
        // previous tab is back, and the next back returns home.
        back()
        rule.onNodeWithText("الإجمالي: 0.00").assertExists()
        back()
        rule.clickFirst("هودي ألترا")
        rule.onNodeWithText("رجوع").assertExists()
        // With a product open, back closes only its details, so the back button disappears and the
        // home list remains.
        back()
        rule.onNodeWithText("رجوع").assertDoesNotExist()
        rule.onNodeWithText("كل المنتجات").assertExists()
    }

    @Test
    fun collectionOpensSortsAndClosesToItsTab() {
        rule.launchHome()
        rule.clickTab("الأقسام")
        rule.onNodeWithText("قائمة").performClick()
        rule.onNodeWithText("ملابس").performClick()
        rule.waitForText("قميص كلاسيكي")
        rule.onNodeWithText("السعر من الأعلى للأقل").performClick()
        rule.onNodeWithText("إغلاق").performClick()
        rule.onNodeWithText("إغلاق").assertDoesNotExist()
        rule.onNodeWithText("ملابس").assertExists()
        rule.onNodeWithText("كل المنتجات").assertDoesNotExist()
    }

    @Test
    fun collectionThatFailsToLoadShowsTheErrorAndStaysClosed() {
        rule.launchHome()
        // Set after launchHome, so home loads normally and only the collection request gets the
        // stub's 503.
        stub.failing = true
        rule.clickTab("الأقسام")
        rule.onNodeWithText("إكسسوارات").performClick()
        rule.waitForText("تعذر الاتصال بالمتجر (HTTP 503).")
        // A failed load must leave the collection sheet closed, so its close button is absent.
        rule.onNodeWithText("إغلاق").assertDoesNotExist()
    }

    @Test
    fun sortOrdersByTitleAndPrice() {
        // Title order and price order disagree: أ, ب, ت cost 30, 20 and 10, so PRICE_ASC gives the
        // same order as NAME_DESC.
        val products = listOf(product("ب", 20.0), product("أ", 30.0), product("ت", 10.0))
        val order = { option: ProductSortOption -> sortProducts(products, option).map { it.title } }
        assertEquals(listOf("أ", "ب", "ت"), order(ProductSortOption.NAME_ASC))
        assertEquals(listOf("ت", "ب", "أ"), order(ProductSortOption.NAME_DESC))
        assertEquals(listOf("ت", "ب", "أ"), order(ProductSortOption.PRICE_ASC))
        assertEquals(listOf("أ", "ب", "ت"), order(ProductSortOption.PRICE_DESC))
    }

    @Test
    fun detailsComeFromTheStorefront() {
        rule.launchHome()
        rule.clickFirst("هودي ألترا")
        rule.waitForText("هودي قطني ثقيل بقبعة وجيب أمامي.")
        rule.onNodeWithText("منتجات مشابهة").assertExists()
    }

    @Test
    fun favouriteSurvivesRecreation() {
        val scenario = rule.launchHome()
        rule.clickFirst("حقيبة ظهر")
        rule.onAllNodesWithContentDescription("أضف للمفضلة").onFirst().performClick()
        rule.clickTab("المفضلة")
        rule.onNodeWithText("حقيبة ظهر").assertExists()
        // recreate destroys and rebuilds the activity, so the favourite must outlive it. The last
        // check shows no other product was added.
        scenario.recreate()
        rule.waitForText("هودي ألترا")
        rule.clickTab("المفضلة")
        rule.onNodeWithText("حقيبة ظهر").assertExists()
        rule.onNodeWithText("هودي ألترا").assertDoesNotExist()
    }

    @Test
    fun notifyMeNamesTheProduct() {
        rule.launchHome()
        rule.clickFirst("أعلمني عند التوفر")
        // The first notify-me button belongs to this product, and the toast must include its
        // title.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ساعة ذكية"))
    }

    /**
     * NATIVE graphics mode is needed for view.draw to produce real pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun paletteFollowsNightMode() {
        // Each call launches a fresh activity, so the added night qualifier applies to the second
        // one.
        assertEquals(0xFFF6F4F0.toInt(), backgroundPixel())
        RuntimeEnvironment.setQualifiers("+night")
        assertEquals(0xFF121212.toInt(), backgroundPixel())
    }

    private fun backgroundPixel(): Int {
        var pixel = 0
        ActivityScenario.launch(MainActivity::class.java).onActivity {
            val view = it.window.decorView
            // Uses the laid-out decor size; createBitmap rejects a zero width or height.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // Samples two pixels in from the left edge at mid-height.
            pixel = bitmap.getPixel(2, view.height / 2)
        }
        return pixel
    }

    /**
     * The title goes into the first three fields and the price in as both text and Double; the
     * sorting test reads the title and the Double.
     */
    private fun product(title: String, price: Double) =
        StoreProduct(title, title, title, "", "$price", null, emptyList(), true, null, price, null)
}
