/*
 * Signs a customer in through AppAuth with the OAuth authorization-code flow and PKCE. beginLogin
 * launches the authorization screen, and the host activity must then pass the Intent it gets back
 * to handleAuthorizationResult. That method exchanges the code for an access token and reports
 * either the token or an error message through one callback. The AuthorizationService lives as
 * long as this object and is released by dispose.
 */
package online.evrerio.app.auth

import android.app.Activity
import android.content.Intent
import android.net.Uri
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.CodeVerifierUtil
import net.openid.appauth.ResponseTypeValues

class ShopifyCustomerAuth(private val activity: Activity) {
    companion object {
        /**
         * The host activity's onActivityResult must match this code before it hands the Intent to
         * handleAuthorizationResult.
         */
        const val AUTH_REQUEST_CODE = 7412
        const val CLIENT_ID = "YOUR_CLIENT_ID"
        const val AUTH_ENDPOINT = "https://shopify.com/authentication/SHOP_ID/oauth/authorize"
        const val TOKEN_ENDPOINT = "https://shopify.com/authentication/SHOP_ID/oauth/token"
        const val LOGOUT_ENDPOINT = "https://shopify.com/authentication/SHOP_ID/logout"
        const val REDIRECT_URI = "shop.SHOP_ID.app://callback"
    }

    private val service = AuthorizationService(activity)
    private val configuration = AuthorizationServiceConfiguration(
        Uri.parse(AUTH_ENDPOINT),
        Uri.parse(TOKEN_ENDPOINT),
        null,
        Uri.parse(LOGOUT_ENDPOINT)
    )

    fun beginLogin() {
        // PKCE: the verifier stays local, only its challenge goes with the request
        val codeVerifier = CodeVerifierUtil.generateRandomCodeVerifier()
        val codeChallenge = CodeVerifierUtil.deriveCodeVerifierChallenge(codeVerifier)
        val request = AuthorizationRequest.Builder(
            configuration,
            CLIENT_ID,
            ResponseTypeValues.CODE,
            Uri.parse(REDIRECT_URI)
        )
            .setScope("openid email customer-account-api:full")
            .setCodeVerifier(
                codeVerifier,
                codeChallenge,
                CodeVerifierUtil.getCodeVerifierChallengeMethod()
            )
            .build()

        // The verifier travels inside the request, so the token exchange later built from the
        // response can send it back.
        activity.startActivityForResult(
            service.getAuthorizationRequestIntent(request),
            AUTH_REQUEST_CODE
        )
    }

    /**
     * The callback receives (token, null) on success and (null, message) otherwise. On the code
     * path it runs later, from the token request's callback, after this method has returned.
     */
    fun handleAuthorizationResult(
        data: Intent?,
        onResult: (String?, String?) -> Unit
    ) {
        if (data == null) {
            onResult(null, "لم يتم استلام نتيجة تسجيل الدخول من Shopify")
            return
        }

        val response = AuthorizationResponse.fromIntent(data)
        val authorizationException = AuthorizationException.fromIntent(data)

        // A response is checked first, so the code exchange wins if both a response and an
        // exception are present. With neither, the same message as for a missing Intent is
        // reported.
        when {
            response != null -> {
                // Exchange the authorization code for an access token
                val tokenRequest = response.createTokenExchangeRequest()
                service.performTokenRequest(tokenRequest) { tokenResponse, tokenException ->
                    if (tokenResponse != null) {
                        onResult(tokenResponse.accessToken, null)
                    } else {
                        onResult(
                            null,
                            tokenException?.errorDescription
                                ?: "تعذر استكمال تسجيل الدخول"
                        )
                    }
                }
            }
            authorizationException != null -> {
                onResult(
                    null,
                    authorizationException.errorDescription
                        ?: "تم إلغاء تسجيل الدخول"
                )
            }
            else -> onResult(null, "لم يتم استلام نتيجة تسجيل الدخول من Shopify")
        }
    }

    /**
     * Call this when the owning activity is being destroyed, so the service's browser connection
     * is released.
     */
    fun dispose() {
        service.dispose()
    }
}
