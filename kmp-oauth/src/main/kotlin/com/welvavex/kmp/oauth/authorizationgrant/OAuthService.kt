/*
 * Exchanges an OAuth authorization code or refresh token for tokens, and fetches a test token from
 * a username and password, all through an HTTP client obtained without authorization. Each call
 * resolves the token endpoint, calls the API and returns its result, or null if any Exception is
 * thrown.
 */
package com.welvavex.kmp.oauth.authorizationgrant

import com.welvavex.kmp.oauth.GenericAuthConfig
import com.welvavex.kmp.oauth.OAuthApi
import com.welvavex.kmp.oauth.OAuthApiUtil
import com.welvavex.kmp.oauth.OAuthRefreshTokenInfo
import com.welvavex.kmp.oauth.OAuthTokenInfo
import com.welvavex.kmp.oauth.createOAuthApi
import com.welvavex.kmp.util.errorLog
import de.jensklingenberg.ktorfit.ktorfit

class OAuthService {

    private val ktorfit = ktorfit {
        httpClient(OAuthApiUtil().getUnauthorisedKtorClient())
    }

    /**
     * This is a getter, so each access calls createOAuthApi again on the same ktorfit instance.
     */
    private val api: OAuthApi get() = ktorfit.createOAuthApi()

    suspend fun getAccessTokenForTests(
        url: String, username: String, password: String
    ): String? {
        try {
            // This returns null both when the API gives null and on an Exception, and, unlike the
            // other calls, it logs nothing.
            return api.getOAuthAccessTokenForTests(url, username, password)?.token
        } catch (e: Exception) {
            return null
        }
    }

    suspend fun getAccessToken(
        authConfig: GenericAuthConfig, code: String
    ): OAuthTokenInfo? {
        try {
            val accessTokenURL = getOAuthTokenURL(authConfig)
            return api.getAccessToken(
                accessTokenURL, authConfig.clientId, code, authConfig.redirectUri
            )
        } catch (e: Exception) {
            errorLog("exception while fetching access token", e)
            return null
        }
    }

    suspend fun refreshAccessToken(
        authConfig: GenericAuthConfig, refreshToken: String
    ): OAuthRefreshTokenInfo? {
        try {
            val accessTokenURL = getOAuthTokenURL(authConfig)
            return api.refreshAccessToken(accessTokenURL, authConfig.clientId, refreshToken)
        } catch (e: Exception) {
            errorLog("exception while refreshing access token", e)
            return null
        }
    }

    private fun getOAuthTokenURL(authConfig: GenericAuthConfig): String {
        return authConfig.tokenUrl ?: (authConfig.baseUrl + "sharing/rest/oauth2/token")
    }
}
