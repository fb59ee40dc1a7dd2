/*
 * Signs a user in with an OAuth authorization code: it builds the authorize URL from the config
 * and returns success at once if the stored access-token expiry is still ahead of the clock.
 * Otherwise it asks the authorization interface for a code and exchanges it for tokens. Tokens are
 * saved as a JSON-encoded TokenStore under the config's store key, and also under the map config's
 * key when shouldStoreMapConfig is set. checkAndRefreshAccessToken later compares the stored
 * expiry with the clock and replaces only the access token and its expiry. A failed refresh or a
 * logout clears the username and both stores.
 */
package com.welvavex.kmp.oauth.authorizationgrant

import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.oauth.AUTHENTICATION_FINISHED
import com.welvavex.kmp.oauth.AUTHENTICATION_STARTED
import com.welvavex.kmp.oauth.AuthorizationInterface
import com.welvavex.kmp.oauth.CANCELLATION_REASONS
import com.welvavex.kmp.oauth.GenericAuthConfig
import com.welvavex.kmp.oauth.OAuthApiUtil
import com.welvavex.kmp.oauth.OAUTH_SERVER_TIME_OFFSET
import com.welvavex.kmp.oauth.OAuthEvents
import com.welvavex.kmp.oauth.OAuthProgress
import com.welvavex.kmp.oauth.mapAuthConfig
import com.welvavex.kmp.util.info
import kotlin.time.Clock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import unnamed.AccessTokenRequestData
import unnamed.OAuthFlowInterface
import unnamed.TokenStore
import unnamed.tokenStoreForMap
import unnamed.tokenStoreWithKey

/**
 * Authorization code grant flow used to authenticate users
 */
open class AuthorizationGrantFlow(
    private val authorizationInterface: AuthorizationInterface,
    val credentialsService: CredentialsServiceInterface,
    private val authConfig: GenericAuthConfig,
    private val shouldStoreMapConfig: Boolean
) : OAuthFlowInterface {
    /**
     * Authenticate.
     */
    override suspend fun authenticate(updateProgress: (suspend (progress: String, show: Boolean) -> Unit)): AuthenticationResponse {
        // Every return path below reports AUTHENTICATION_FINISHED with show set to false, so the
        // progress started here is always closed.
        updateProgress(AUTHENTICATION_STARTED, true)
        // Create user URL
        val parameters = OAuthApiUtil.getOAuthQueryParameters(
            authConfig = authConfig
        )

        // The fallback path is appended to baseUrl with no separator, so baseUrl must end with a
        // slash.
        val url = if (authConfig.authorizeUrl != null) {
            authConfig.authorizeUrl + "?" + parameters
        } else {
            authConfig.baseUrl + "sharing/rest/oauth2/authorize?$parameters"
        }

        // Check if we have a previously valid access token
        val storage = credentialsService.tokenStoreWithKey(authConfig.tokenStoreKey)
        if(storage != null){
            val expiresAt = storage.accessTokenExpiry
            // Expiry is kept as epoch seconds in a string. An empty or non-numeric value skips
            // this shortcut and runs the full flow; for example, an expiry of 1000 read at 900
            // returns SUCCESS without contacting the server.
            if (expiresAt.isNotEmpty()) {
                expiresAt.toLongOrNull()?.let { expAtEpoch ->
                    val nowInEpoch = Clock.System.now().epochSeconds
                    if (nowInEpoch < expAtEpoch) {
                        // We have a valid access token, so return success
                        val uname = credentialsService.oAuthUserName
                        updateProgress(AUTHENTICATION_FINISHED, false)
                        return AuthenticationResponse(
                            AuthenticationStatus.SUCCESS,
                            data = mapOf("username" to (uname ?: ""))
                        )
                    }
                }
            }
        }

        // Start authorization flow
        val response = authorizationInterface.getAuthorizationCode(url, authConfig.redirectUri)

        // A successful result with a null code falls through to the FAILURE response at the end.
        if (response != null && response.isSuccess) {
            val code = response.getOrNull()?.code
            if (code != null) {
                val accessTokenData = AccessTokenRequestData(
                    code = code
                )
                val username = exchangeOAuthCodeForAccessToken(accessTokenData)
                updateProgress(AUTHENTICATION_FINISHED, false)

                // A null username means the token exchange failed, which is reported as FAILURE.
                return username?.let { uname ->
                    AuthenticationResponse(
                        AuthenticationStatus.SUCCESS,
                        data = mapOf("username" to uname)
                    )
                } ?: AuthenticationResponse(AuthenticationStatus.FAILURE, "Failed to get access token")
            }
        } else if (response != null && response.isFailure) {
            // Check if it's a cancellation exception
            if (CANCELLATION_REASONS.contains(response.exceptionOrNull()?.message)) {
                // Only failures whose message is listed in CANCELLATION_REASONS count as
                // cancellation; other failures fall through to FAILURE.
                updateProgress(AUTHENTICATION_FINISHED, false)
                return AuthenticationResponse(AuthenticationStatus.CANCELLED)
            }
        }
        updateProgress(AUTHENTICATION_FINISHED, false)
        // A null result from getAuthorizationCode is reported as CANCELLED rather than FAILURE.
        return if (response == null) {
            AuthenticationResponse(AuthenticationStatus.CANCELLED)
        } else {
            AuthenticationResponse(AuthenticationStatus.FAILURE, "Failed to authenticate")
        }
    }

    /**
     * Exchange authorization code for access token.
     */
    private suspend fun exchangeOAuthCodeForAccessToken(accessTokenRequestData: AccessTokenRequestData): String? {
        // The token request runs on the IO dispatcher so the calling coroutine's thread is not
        // blocked.
        val response = withContext(Dispatchers.IO) {
            OAuthService().getAccessToken(
                authConfig,
                accessTokenRequestData.code
            )
        }

        // Both expiries are absolute epoch seconds shifted back by OAUTH_SERVER_TIME_OFFSET. With
        // now at 1000 and expiresIn at 3600, the stored value is 4600 minus the offset.
        return if (response != null) {
            // Save the tokens in the credentials storage
            val storage = TokenStore(
                response.accessToken,
                response.refreshToken,
                (Clock.System.now().epochSeconds - OAUTH_SERVER_TIME_OFFSET + response.expiresIn).toString(),
                (Clock.System.now().epochSeconds - OAUTH_SERVER_TIME_OFFSET + response.refreshTokenExpiresIn).toString()
            )

            val encodedTokenStorage = Json.encodeToString(TokenStore.serializer(), storage)
            credentialsService.persistOAuthToken(encodedTokenStorage, authConfig.tokenStoreKey)
            // The map store receives the same encoded string, so both keys hold identical tokens
            // after sign-in.
            if (shouldStoreMapConfig) {
                credentialsService.persistOAuthToken(
                    encodedTokenStorage,
                    mapAuthConfig.tokenStoreKey
                )
            }

            // Save the user name through the credentials service
            credentialsService.oAuthUserName = response.username

            response.username
        } else {
            null
        }
    }

    /**
     * Refresh access token if it has expired.
     */
    override suspend fun checkAndRefreshAccessToken() {
        // Check if we have a previously valid access token
        val storage = credentialsService.tokenStoreWithKey(authConfig.tokenStoreKey)
        val expiresAt = storage?.accessTokenExpiry
        // With no store or an empty expiry there is nothing to refresh, and the method returns
        // without any network call.
        if (expiresAt.isNullOrEmpty()) {
            return
        }
        expiresAt.toLongOrNull()?.let { expAtEpoch ->
            val nowInEpoch = Clock.System.now().epochSeconds
            // A refresh happens only once now is strictly past the expiry, so a token whose expiry
            // equals now is left unchanged here.
            if (nowInEpoch > expAtEpoch) {
                info("access token expired.. refreshing..")
                refreshAccessToken()
            }
        }
    }

    /**
     * Refresh access token only for map.
     */
    override suspend fun checkAndRefreshAccessTokenForMap() {
        // This does the same check on the main store key; the map store is updated inside
        // refreshAccessToken when shouldStoreMapConfig is set.
        checkAndRefreshAccessToken()
    }

    /**
     * Integrations need no separate authentication in this flow.
     */
    override suspend fun authenticateIntegrations(integrationName: String): AuthenticationResponse {
        // Returns SUCCESS for every integration name.
        return AuthenticationResponse(AuthenticationStatus.SUCCESS)
    }

    /**
     * Refresh access token.
     */
    private suspend fun refreshAccessToken() {
        info("refreshAccessToken..")

        val storage = credentialsService.tokenStoreWithKey(authConfig.tokenStoreKey)
        val oAuthRefreshToken = storage?.refreshToken
        val response = OAuthService().refreshAccessToken(authConfig, oAuthRefreshToken!!)
        // A null refresh response clears all stored credentials instead of keeping the expired
        // token.
        if (response != null) {

            // The new expiry is computed once and written to both stores so they agree.
            val expiresAt = (Clock.System.now().epochSeconds - OAUTH_SERVER_TIME_OFFSET + response.expiresIn).toString()

            // The store is read again before writing. The refresh token and its expiry are carried
            // over unchanged, and nothing is written if the store has disappeared in the meantime.
            val currentStorage = credentialsService.tokenStoreWithKey(authConfig.tokenStoreKey)
            if (currentStorage != null) {
                val tokenStorage = TokenStore(
                    response.accessToken,
                    currentStorage.refreshToken,
                    expiresAt,
                    currentStorage.refreshTokenExpiry
                )
                credentialsService.persistOAuthToken(
                    Json.encodeToString(TokenStore.serializer(), tokenStorage),
                    authConfig.tokenStoreKey
                )
            }

            if (shouldStoreMapConfig) {
                // The map store is updated only if it already exists; a refresh never creates it.
                val storageMap = credentialsService.tokenStoreForMap()
                if (storageMap != null) {
                    val tokenStorage = TokenStore(
                        response.accessToken,
                        storageMap.refreshToken,
                        expiresAt,
                        storageMap.refreshTokenExpiry
                    )
                    credentialsService.persistOAuthToken(
                        Json.encodeToString(TokenStore.serializer(), tokenStorage),
                        mapAuthConfig.tokenStoreKey
                    )
                }
            }
        } else {
            // The stores are cleared before the event is emitted, so listeners see the user as
            // signed out.
            clearSSOCredentials()
            OAuthProgress.emitOAuthEvent(OAuthEvents.RefreshTokenFailed)
        }
    }

    /**
     * Logout
     */
    override suspend fun logout(isOffline: Boolean) {
        // isOffline is not consulted; logout always resets the config and clears credentials.
        authConfig.reset()
        clearSSOCredentials()
    }

    /**
     * Both the main key and the map key are cleared even when shouldStoreMapConfig is false.
     */
    private fun clearSSOCredentials() {
        credentialsService.removeOAuthUsername()
        credentialsService.clearOAuthInfo(authConfig.tokenStoreKey)
        credentialsService.clearOAuthInfo(mapAuthConfig.tokenStoreKey)
    }
}
