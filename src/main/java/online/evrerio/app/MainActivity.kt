/*
 * Hosts the Compose UI and runs customer login. startCustomerLogin sets a status and calls
 * beginLogin. The result arrives in onActivityResult under the auth request code, and the callback
 * stores the token and updates accountStatus on the main thread. accountStatus is Compose state,
 * so the UI recomposes when it changes. customerAccessToken is a plain field that nothing observes
 * and that is not saved in savedInstanceState.
 */
package online.evrerio.app

import android.content.Intent
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import online.evrerio.app.auth.ShopifyCustomerAuth

class MainActivity : ComponentActivity() {
    var customerAccessToken: String? = null
        private set
    var accountStatus by mutableStateOf("سجّل الدخول بحساب Shopify أو تابع كضيف.")
        private set

    private lateinit var customerAuth: ShopifyCustomerAuth

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // customerAuth must exist before setContent, because the UI may call startCustomerLogin.
        customerAuth = ShopifyCustomerAuth(this)
        setContent { UltraApp() }
    }

    fun startCustomerLogin() {
        try {
            accountStatus = "جاري فتح تسجيل الدخول الآمن من Shopify..."
            customerAuth.beginLogin()
        } catch (error: Exception) {
            // If beginLogin throws, the exception message is shown as the status, with a fallback
            // when the message is null.
            accountStatus = error.message ?: "تعذر بدء تسجيل الدخول"
        }
    }

    @Deprecated("Deprecated by Android, retained for AppAuth activity-result compatibility")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CUSTOMER_AUTH) {
            customerAuth.handleAuthorizationResult(data) { accessToken, errorMessage ->
                runOnUiThread {
                    // A failed login keeps any earlier token.
                    if (accessToken != null) customerAccessToken = accessToken
                    accountStatus = when {
                        accessToken != null -> "تم تسجيل الدخول بنجاح بحساب Shopify."
                        else -> errorMessage ?: "تعذر تسجيل الدخول"
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // The guard avoids UninitializedPropertyAccessException when onCreate never reached the
        // assignment.
        if (::customerAuth.isInitialized) {
            customerAuth.dispose()
        }
        super.onDestroy()
    }

}

private const val REQUEST_CUSTOMER_AUTH = ShopifyCustomerAuth.AUTH_REQUEST_CODE
