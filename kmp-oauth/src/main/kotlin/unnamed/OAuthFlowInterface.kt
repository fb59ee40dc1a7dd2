/*
 * Declares suspend operations each OAuth flow provides: authentication with progress callbacks,
 * token refresh for general and map use, integration login, and logout.
 */
package unnamed

import com.welvavex.kmp.oauth.authorizationgrant.AuthenticationResponse

interface OAuthFlowInterface {

    suspend fun authenticate(updateProgress: suspend (String, Boolean) -> Unit): AuthenticationResponse

    suspend fun checkAndRefreshAccessToken()

    suspend fun checkAndRefreshAccessTokenForMap()

    suspend fun authenticateIntegrations(integrationName: String): AuthenticationResponse

    suspend fun logout(isOffline: Boolean = false)
}
