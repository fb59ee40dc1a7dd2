/*
 * Runs an OAuth authorization-code sign-in with PKCE and keeps the resulting tokens fresh.
 * authenticate builds a verifier and challenge, asks the authorization interface for a code at the
 * authorize URL, then exchanges the code for tokens. Those tokens are persisted as a serialized
 * TokenStore under the config's token key, and the user's given name is fetched. The refresh
 * methods read the stored expiry, renew tokens with the stored refresh token and verifier, and
 * emit OAuthProgress events. Integration tokens are obtained with the user's session and kept
 * under the map config's key, and logout ends the server session before clearing both stored keys.
 */
package com.welvavex.kmp.oauth.authorizationgrantwithPKCE

import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.oauth.AUTHENTICATION_FINISHED
import com.welvavex.kmp.oauth.AUTHENTICATION_STARTED
import com.welvavex.kmp.oauth.AuthorizationInterface
import com.welvavex.kmp.oauth.GenericAuthConfig
import com.welvavex.kmp.oauth.OAuthApiUtil
import com.welvavex.kmp.oauth.OAUTH_SERVER_TIME_OFFSET
import com.welvavex.kmp.oauth.OAuthEvents
import com.welvavex.kmp.oauth.OAuthProgress
import com.welvavex.kmp.oauth.OAuthType
import com.welvavex.kmp.oauth.authorizationgrant.AuthenticationResponse
import com.welvavex.kmp.oauth.authorizationgrant.AuthenticationStatus
import com.welvavex.kmp.oauth.crypto.encodeForPKCE
import com.welvavex.kmp.oauth.crypto.s256
import com.welvavex.kmp.oauth.crypto.secureRandomBytes
import com.welvavex.kmp.oauth.mapAuthConfig
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import io.ktor.http.encodeURLParameter
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlin.time.Clock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.longOrNull
import unnamed.AccessTokenRequestData
import unnamed.OAuthFlowInterface
import unnamed.TokenStore
import unnamed.tokenStoreForMap
import unnamed.tokenStoreWithKey

/**
 * Each network step builds a new OAuthServiceForPKCE on the shared credentials service, so tokens,
 * the ID token and the username pass between calls through that service.
 */
open class AuthorizationGrantWithPKCE(
    private val authorizationInterface: AuthorizationInterface,
    private val credentialsServiceInterface: CredentialsServiceInterface,
    private val authConfig: GenericAuthConfig
) : OAuthFlowInterface {


    /**
     * Returns a new random verifier on every call, so a caller that needs the same value twice
     * must keep the returned string.
     */
    private fun verifier(): String {
        return secureRandomBytes().encodeForPKCE()
    }

    @OptIn(ExperimentalEncodingApi::class)
    private fun challenge(codeVerifier: String): String {
        // Derived from the verifier alone, so the challenge can be sent first and the verifier
        // later proves it came from the same client.
        return codeVerifier.s256().encodeForPKCE()
    }

    override suspend fun authenticate(updateProgress: suspend (String, Boolean) -> Unit): AuthenticationResponse {
        updateProgress(AUTHENTICATION_STARTED, true)
        val codeVerifier = verifier()
        val codeChallenge = challenge(codeVerifier)
        val urlParams = OAuthApiUtil.getOAuthQueryParametersForPKCE(codeChallenge = codeChallenge, authConfig = authConfig)
        // An explicit authorizeUrl wins; otherwise the path is appended straight to baseUrl, which
        // must therefore end with a slash to give <base>oauth/authorize?<params>.
        val authUrl = authConfig.authorizeUrl?.let { "$it?$urlParams" } ?: "${authConfig.baseUrl}oauth/authorize?$urlParams"
        val redirectUrl = authConfig.redirectUri
        val authCodeResult = authorizationInterface.getAuthorizationCode(authUrl, redirectUrl)

        // Any code leads to SUCCESS, even when the token exchange then returns null; the username
        // only decides whether data carries a "username" entry.
        return authCodeResult?.getOrNull()?.code?.let {
            val accessTokenRequestData = AccessTokenRequestData(code = it, codeVerifier = codeVerifier)
            val username = exchangeOAuthCodeForAccessToken(accessTokenRequestData = accessTokenRequestData)
            val additionalData = username?.run { mapOf("username" to username) } ?: mapOf()
            updateProgress(AUTHENTICATION_FINISHED, false)
            AuthenticationResponse(AuthenticationStatus.SUCCESS, data = additionalData)
        } ?: run {
            // Cancellation is recognised only by a failed result whose exception message is
            // exactly "cancelled".
            if (authCodeResult?.isFailure == true && authCodeResult.exceptionOrNull()?.message == "cancelled") {
                updateProgress(AUTHENTICATION_FINISHED, false)
                AuthenticationResponse(AuthenticationStatus.CANCELLED)
            } else {
                // A null result, any other failure, or a success without a code ends here.
                updateProgress(AUTHENTICATION_FINISHED, false)
                AuthenticationResponse(AuthenticationStatus.FAILURE)
            }
        }

    }

    private suspend fun exchangeOAuthCodeForAccessToken(
        accessTokenRequestData: AccessTokenRequestData
    ): String? {

        // The verifier made here, not the one sent with the code, is stored in the TokenStore, and
        // the challenge sent along is derived from it; the next refresh sends this stored verifier
        // back.
        val codeVerifier = verifier()
        val newcodeChallenge = challenge(codeVerifier)
        val response = withContext(Dispatchers.IO) {
            OAuthServiceForPKCE(
                credentialsServiceInterface
            ).getAccessTokenForPKCE(
                authConfig = authConfig,
                code = accessTokenRequestData.code,
                codeVerifier = accessTokenRequestData.codeVerifier ?: "",
                codeChallenge = newcodeChallenge
            )
        } ?: return null

        // Expiry is stored 30 seconds early so the token is refreshed before it actually expires
        val accessTokenExpiry = (Clock.System.now().epochSeconds - OAUTH_SERVER_TIME_OFFSET + response.expires_in).toString()
        // With expires_in 3600 at now 1,000,000 the stored expiry is 1,003,600 minus the offset,
        // kept as a decimal string that the refresh checks parse with toLongOrNull.
        val tokenStorage =
            TokenStore(response.access_token, response.refresh_token, accessTokenExpiry, null, codeVerifier)
        // The ID token is kept outside the TokenStore; logout uses it both to decide whether to
        // call the server and as the logout hint.
        credentialsServiceInterface.oAuthIdToken = response.id_token
        credentialsServiceInterface.persistOAuthToken(
            Json.encodeToString(
                TokenStore.serializer(),
                tokenStorage
            ), authConfig.tokenStoreKey
        )

        // CONSTRUCT configs skip the user-info call, so their stored username is null.
        val username = if (authConfig.authType == OAuthType.CONSTRUCT) {
            null
        } else {
            getUserInfo()
        }
        credentialsServiceInterface.oAuthUserName = username
        return username

    }

    private suspend fun getUserInfo(): String? {
        val userInfo = withContext(Dispatchers.IO) {
            OAuthServiceForPKCE(
                credentialsServiceInterface
            ).getUserInfo(
                authConfig = authConfig,
                tokenStoreKey = authConfig.tokenStoreKey
            )
        }

        // Only the given_name field becomes the username; a missing field or a JSON null gives
        // null.
        return userInfo?.get("given_name")?.contentOrNull
    }

    /**
     * The user's token is refreshed only once its parsed expiry has passed; an empty or
     * non-numeric expiry skips the refresh.
     */
    override suspend fun checkAndRefreshAccessTokenForMap() {
        credentialsServiceInterface.tokenStoreWithKey(authConfig.tokenStoreKey)?.accessTokenExpiry?.also {
            if (it.isNotEmpty()) {
                it.toLongOrNull()?.let { expiry ->
                    if (Clock.System.now().epochSeconds > expiry) {
                        checkAndRefreshAccessToken()
                    }
                }
            }

        }

        // The integration token is fetched again whenever a map token with a non-empty expiry
        // exists and an integration name is set, without comparing that expiry to the clock.
        credentialsServiceInterface.tokenStoreForMap()?.accessTokenExpiry?.also {
            if (it.isNotEmpty() && authConfig.integrationName != null) {
                authenticateIntegrations(integrationName = authConfig.integrationName!!)
            }
        }
    }

    override suspend fun checkAndRefreshAccessToken() {
        credentialsServiceInterface.tokenStoreWithKey(authConfig.tokenStoreKey)?.accessTokenExpiry?.also {
            // This return leaves the whole method, not just the lambda.
            if (it.isEmpty()) return
            // Each refresh sends the stored verifier with a challenge for this new one and then
            // stores the new one, so the verifier rotates on every successful refresh.
            val newVerifier = verifier()
            val newCodeChallenge = challenge(newVerifier)
            it.toLongOrNull()?.let { expiry ->
                if (Clock.System.now().epochSeconds > expiry) {
                    info("access token expired for pkce.. refreshing..")
                    val tokenStore = credentialsServiceInterface.tokenStoreWithKey(authConfig.tokenStoreKey)
                    val refreshToken = tokenStore?.refreshToken
                    val codeVerifier = tokenStore?.codeVerifier

                    val newAccessToken = OAuthServiceForPKCE(
                        credentialsServiceInterface
                    ).refreshAccessToken(
                        authConfig = authConfig,
                        refreshToken = refreshToken!!,
                        codeVerifier = codeVerifier!!,
                        codeChallenge = newCodeChallenge
                    )
                    // On failure the old tokens stay stored and only RefreshTokenFailed is
                    // emitted, so the next check finds the same past expiry and tries again.
                    if (newAccessToken == null) {
                        OAuthProgress.emitOAuthEvent(OAuthEvents.RefreshTokenFailed)
                        return@also
                    }
                    info("tid token refreshed..")
                    val accessTokenExpiry = (Clock.System.now().epochSeconds - OAUTH_SERVER_TIME_OFFSET + newAccessToken.expires_in).toString()
                    val tokenStorage =
                        TokenStore(
                            newAccessToken.access_token,
                            newAccessToken.refresh_token,
                            accessTokenExpiry,
                            null,
                            newVerifier
                        )
                    credentialsServiceInterface.oAuthIdToken = newAccessToken.id_token
                    credentialsServiceInterface.persistOAuthToken(
                        Json.encodeToString(TokenStore.serializer(), tokenStorage),
                        authConfig.tokenStoreKey
                    )
                    // Unlike the first sign-in, the refresh path asks for user info whatever the
                    // auth type.
                    val username = getUserInfo()
                    credentialsServiceInterface.oAuthUserName = username
                    OAuthProgress.emitOAuthEvent(OAuthEvents.RefreshTokenSuccess)
                }
            }
        }
    }

    override suspend fun authenticateIntegrations(integrationName: String): AuthenticationResponse {
        return withContext(Dispatchers.IO) {
            authenticateIntegrationsBlock(integrationName)
        }
    }

    override suspend fun logout(isOffline: Boolean) {
        // The server is contacted only when an ID token exists and the device is online; the local
        // reset and clearing below run in every case.
        if (credentialsServiceInterface.oAuthIdToken != null && !isOffline) {
            withContext(Dispatchers.IO) {
                logoutBlock()
            }
        }
        authConfig.reset()
        clearSSOCredentials()
    }

    /**
     * Gets the integration's token with the signed-in user's access token and stores it under the
     * map key. While the user has not granted the integration the token request fails: the grant
     * page opens in the browser, and after its redirect the token is asked for once more.
     */
    private suspend fun authenticateIntegrationsBlock(integrationName: String): AuthenticationResponse {
        val service = OAuthServiceForPKCE(credentialsServiceInterface)
        // Exceptions from the request are logged and turned into null, which the caller reads as
        // the integration not yet being granted.
        suspend fun fetchToken() = runCatching {
            service.getIntegrationToken(integrationName, authConfig, authConfig.tokenStoreKey)
        }.onFailure { errorLog("exception while getting integration token", it) }.getOrNull()

        val tokenInfo = fetchToken() ?: run {
            val params = OAuthApiUtil.getOAuthQueryParametersForIntegrations(authConfig = authConfig)
            val grantUrl = "${authConfig.baseUrl}integrations/authorize?integration_name=${integrationName.encodeURLParameter()}&$params"
            // Any failure of the grant step, not only a cancellation, returns CANCELLED; a success
            // just triggers the second token fetch, and the returned code is not used.
            if (authorizationInterface.getAuthorizationCode(grantUrl, authConfig.redirectUri).isFailure) {
                return AuthenticationResponse(AuthenticationStatus.CANCELLED)
            }
            fetchToken()
        }
        val accessToken = tokenInfo?.get("access_token")?.contentOrNull
        // Both fields are required: a missing or non-numeric expires_in, a missing access_token,
        // or a second fetch that still fails all give FAILURE.
        val expiresIn = tokenInfo?.get("expires_in")?.longOrNull
            ?: return AuthenticationResponse(AuthenticationStatus.FAILURE, "Failed to get integration token")
        if (accessToken == null) return AuthenticationResponse(AuthenticationStatus.FAILURE, "Failed to get integration token")
        val accessTokenExpiry = (Clock.System.now().epochSeconds - OAUTH_SERVER_TIME_OFFSET + expiresIn).toString()
        // Only the access token and its expiry are stored under the map key, with no refresh
        // token, so renewal goes through authenticateIntegrations again.
        credentialsServiceInterface.persistOAuthToken(
            Json.encodeToString(TokenStore.serializer(), TokenStore(accessToken, accessTokenExpiry = accessTokenExpiry)),
            mapAuthConfig.tokenStoreKey
        )
        return AuthenticationResponse(AuthenticationStatus.SUCCESS)
    }

    /**
     * Ends the session at the authorization server with the stored ID token as the hint.
     */
    private suspend fun logoutBlock() {
        OAuthServiceForPKCE(credentialsServiceInterface)
            .logout("${authConfig.baseUrl}oauth/logout", credentialsServiceInterface.oAuthIdToken.orEmpty())
    }

    /**
     * Both the user's key and the map key are cleared, so logout also drops the integration token.
     */
    private fun clearSSOCredentials() {
        credentialsServiceInterface.removeOAuthUsername()
        credentialsServiceInterface.clearOAuthInfo(authConfig.tokenStoreKey)
        credentialsServiceInterface.clearOAuthInfo(mapAuthConfig.tokenStoreKey)
    }

}
