/*
 * Robolectric tests of the tab labelled حسابي. In the first test, sign-in must start an AppAuth
 * authorization whose request carries a PKCE code_challenge and ShopifyCustomerAuth.REDIRECT_URI,
 * and a cancelled result must appear as text. In the second, the store-map WebView must load
 * STORE_MAP_URL and be destroyed when the user switches to another tab.
 */
package online.evrerio.app

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.children
import androidx.test.ext.junit.runners.AndroidJUnit4
import net.openid.appauth.AuthorizationException
import online.evrerio.app.auth.ShopifyCustomerAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class AccountTest : AppTest() {
    /** AppAuth opens the sign-in page in a browser, so the package manager is given one. */
    private fun installBrowser() {
        val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        packageManager.installPackage(PackageInfo().apply {
            packageName = "org.example.browser"
            signatures = arrayOf(Signature("0102"))
        })
        val browser = ComponentName("org.example.browser", "org.example.browser.Main")
        packageManager.addActivityIfNotPresent(browser)
        // The activity alone is not enough. This filter makes it answer a browsable VIEW query for
        // http or https.
        packageManager.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            addDataScheme("http")
            addDataScheme("https")
        })
    }

    @Test
    fun loginStartsPkceAuthorizationAndShowsACancelledResult() {
        installBrowser()
        val scenario = rule.launchHome()
        rule.clickTab("حسابي")
        rule.onNodeWithText("تسجيل الدخول").performClick()
        // The first activity started after the click carries the browser intent under authIntent,
        // and that intent's data is the authorization request URI.
        val started = rule.nextStartedActivity()
        val authorization = started.getParcelableExtra<Intent>("authIntent")!!.data!!
        assertNotNull(authorization.getQueryParameter("code_challenge"))
        assertEquals(ShopifyCustomerAuth.REDIRECT_URI, authorization.getQueryParameter("redirect_uri"))
        // Builds the result data of a user cancel. Delivering it with RESULT_CANCELED must make
        // the screen show the exception's description text.
        val cancelled = AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW.toIntent()
        scenario.onActivity { shadowOf(it).receiveResult(started, Activity.RESULT_CANCELED, cancelled) }
        rule.onNodeWithText("User cancelled flow").assertExists()
    }

    @Test
    fun storeMapLoadsAndIsDestroyedWhenTheTabIsLeft() {
        val scenario = rule.launchHome()
        rule.clickTab("حسابي")
        rule.waitForIdle()
        var map: WebView? = null
        // The map is a plain View, not a Compose node, so it is found by walking the window's view
        // tree.
        scenario.onActivity { map = it.window.decorView.findWebView() }
        assertEquals(STORE_MAP_URL, shadowOf(map!!).lastLoadedUrl)
        rule.clickTab("الرئيسية")
        rule.waitForIdle()
        // Checks the same WebView reference found before leaving the tab.
        assertTrue(shadowOf(map!!).wasDestroyCalled())
    }

    /**
     * Depth-first search: returns the view itself if it is a WebView, else the first WebView among
     * the children in order, else null.
     */
    private fun View.findWebView(): WebView? =
        this as? WebView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.findWebView() }
}
