package online.evrerio.app

import android.content.Intent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import online.evrerio.app.stubs.StorefrontStub
import org.junit.Rule
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows

/** Runs each test against the Storefront stand-in, with Compose's UI dispatchers fresh. */
abstract class AppTest {
    @get:Rule(order = 0)
    val freshChoreographer = FreshChoreographerRule()

    @get:Rule(order = 1)
    val stub = StorefrontStub()

    @get:Rule(order = 2)
    val rule = createEmptyComposeRule()
}

/** Starts MainActivity and waits for the home catalogue, whose collections come last. */
fun ComposeTestRule.launchHome(): ActivityScenario<MainActivity> =
    ActivityScenario.launch(MainActivity::class.java).also { waitForText("ملابس") }

/** Waits until some node shows the text, for screens that fill from the Storefront stand-in. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.clickFirst(text: String) = onAllNodesWithText(text).onFirst().performClick()

fun ComposeTestRule.clickTab(label: String) =
    onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()

/** Waits for the next activity that the app starts (checkout, installer, login, settings). */
fun ComposeTestRule.nextStartedActivity(): Intent {
    var intent: Intent? = null
    waitUntil(10_000) {
        intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        intent != null
    }
    return intent!!
}
