/*
 * Wraps the OAuth endpoints an app needs for the authorization-code flow with PKCE: exchanging a
 * code for tokens, refreshing, reading user info, fetching an integration token and logging out.
 * Each public method builds an endpoint path from a GenericAuthConfig, then sends the request
 * through an OAuthApi made from one shared Ktorfit instance. Calls that need a bearer token read
 * it from the credentials service by store key at call time. Most methods log failures and return
 * null instead of throwing.
 */
package com.welvavex.kmp.oauth.authorizationgrantwithPKCE

import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.oauth.GenericAuthConfig
import com.welvavex.kmp.oauth.OAuthApi
import com.welvavex.kmp.oauth.OAuthApiUtil
import com.welvavex.kmp.oauth.OAuthGenericTokenInfo
import com.welvavex.kmp.oauth.createOAuthApi
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.ktorfit

import kotlinx.serialization.json.JsonPrimitive

import unnamed.tokenStoreWithKey

public class OAuthServiceForPKCE(public val credentialsServiceInterface: CredentialsServiceInterface,) {
    /**
     * Built once per instance on a client without auth, so each authenticated call must pass its
     * Authorization header explicitly.
     */
    private val ktorfit: Ktorfit =
        ktorfit {
            httpClient(OAuthApiUtil().getUnauthorisedKtorClient())
        }

    /**
     * Creates a fresh OAuthApi on every call, all sharing the same Ktorfit and HTTP client.
     */
    private fun getApi(): OAuthApi = ktorfit.createOAuthApi()

    public suspend fun getAccessTokenForPKCE(
        authConfig: GenericAuthConfig,
        code: String,
        codeVerifier: String,
        codeChallenge: String,
    ): OAuthGenericTokenInfo? {
        try {
            return getApi().getAccessTokenForPKCE(
                path = getTokenUrlForConfig(authConfig),
                clientId = authConfig.clientId,
                code = code,
                redirectUri = authConfig.redirectUri,
                codeVerifier = codeVerifier,
                codeChallenge = codeChallenge
            )
        } catch (e: Exception) {
            // Any exception, network or parsing alike, becomes null, so callers cannot tell a
            // failure from an empty result.
            errorLog("exception while fetching access token", e)
            return null
        }
    }

    public suspend fun getUserInfo(authConfig: GenericAuthConfig, tokenStoreKey: String): Map<String, JsonPrimitive>? {
        try {
            val tokenStore = credentialsServiceInterface.tokenStoreWithKey(tokenStoreKey)
            // This lookup only feeds the log line; the header below looks the token store up
            // again.
            info("credentials token present --  ${tokenStore?.accessToken != null}")

            // With no store or no access token, orEmpty makes the header read "Bearer " followed
            // by nothing.
            return getApi().getUserInfo(
                path = getUserInfoUrl(authConfig),
                map = mapOf(
                    "Authorization" to "Bearer ${credentialsServiceInterface.tokenStoreWithKey(tokenStoreKey)?.accessToken.orEmpty()}"))
        } catch (e: Exception) {
            errorLog("exception while getting user info", e)
            return null
        }
    }

    public suspend fun getIntegrationToken(integrationName:String,
                                           authConfig: GenericAuthConfig,
                                           tokenStoreKey: String): Map<String, JsonPrimitive>? {
      // Unlike the other calls, this one has no try/catch, so exceptions reach the caller.
      return  getApi().getIntegrationToken(path = getIntegrationTokenUrlForConfig(authConfig),
            integrationName = integrationName,
            map = mapOf(
                "Authorization" to "Bearer ${credentialsServiceInterface.tokenStoreWithKey(tokenStoreKey)?.accessToken.orEmpty()}"))

    }


    public suspend fun refreshAccessToken(
        authConfig: GenericAuthConfig,
        refreshToken: String,
        codeVerifier: String,
        codeChallenge: String,
        codeChallengeMethod: String = "S256"
    ): OAuthGenericTokenInfo? {
        try {
            return getApi().getRefreshTokenForPKCE(
                path = getTokenUrlForConfig(authConfig),
                clientId = authConfig.clientId,
                refreshToken = refreshToken,
                codeVerifier = codeVerifier,
                codeChallenge = codeChallenge,
                codeChallengeMethod = codeChallengeMethod
            )
        } catch (e: Exception) {
            errorLog("exception while refreshing access token", e)
            return null
        }
    }

    /**
     * The logout path comes in from the caller as given, not built from a config.
     */
    public suspend fun logout(path: String, idToken: String): Any? {
        try {
            return getApi().logOut(
                path = path,
                idToken = idToken
            )
        } catch (e: Exception) {
            errorLog("exception while log out", e)
            return null
        }
    }

    private fun getTokenUrlForConfig(authConfig: GenericAuthConfig): String {
        // An explicit tokenUrl wins; otherwise baseUrl "B/" gives "B/oauth/token", so baseUrl must
        // end with a slash.
        return authConfig.tokenUrl ?: "${authConfig.baseUrl}oauth/token"
    }

    private fun getIntegrationTokenUrlForConfig(authConfig: GenericAuthConfig): String {
        // Always derived from baseUrl; there is no override field like tokenUrl.
        return "${authConfig.baseUrl}integrations/token"
    }

    private fun getUserInfoUrl(authConfig: GenericAuthConfig): String {
        return "${authConfig.baseUrl}oauth/userinfo"
    }

}
