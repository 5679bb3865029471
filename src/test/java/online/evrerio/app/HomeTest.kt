/*
 * Checks that the first screen shows products, a collection and a section title from the stub,
 * then writes its texts and a PNG of it to target/screen. Also checks that a failing storefront
 * shows the error with a retry button, and that retrying succeeds once the stub recovers. NATIVE
 * graphics mode gives saveScreen real pixels to save.
 */
package online.evrerio.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Starts MainActivity against the Storefront stand-in; startsOnHomeCatalogue is also the README's start command. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class HomeTest : AppTest() {
    @Test
    fun startsOnHomeCatalogue() {
        // Launches directly and waits on a product title, not on the collection that launchHome
        // waits for.
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText("هودي ألترا")
        // A title may appear in several sections, so only the first match is required.
        rule.onAllNodesWithText("ساعة ذكية").onFirst().assertExists()
        rule.onAllNodesWithText("إكسسوارات").onFirst().assertExists()
        rule.onAllNodesWithText("ألترا فرايدي").onFirst().assertExists()
        scenario.onActivity { saveScreen(it) }
    }

    @Test
    fun failedStorefrontShowsErrorAndRetry() {
        // Set before launch, so the very first load fails.
        stub.failing = true
        ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText("إعادة المحاولة")
        rule.onNodeWithText("تعذر الاتصال بالمتجر (HTTP 503).").assertExists()
        // Cleared before the click, so the new request made by retry succeeds.
        stub.failing = false
        rule.onNodeWithText("إعادة المحاولة").performClick()
        rule.waitForText("هودي ألترا")
    }

    /** What the first screen holds, for a person to read: target/screen/home.txt and home.png. */
    private fun saveScreen(activity: MainActivity) {
        // The unmerged tree keeps each text separate instead of folding it into its parent, and a
        // node with several text parts adds each one.
        val texts = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        val folder = File("target/screen").apply { mkdirs() }
        File(folder, "home.txt").writeText(texts.joinToString("\n"))
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // PNG is lossless, so the quality argument has no effect.
        File(folder, "home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
