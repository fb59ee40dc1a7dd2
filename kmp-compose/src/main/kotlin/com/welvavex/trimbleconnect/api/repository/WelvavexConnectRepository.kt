package com.welvavex.trimbleconnect.api.repository

import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.oauth.AuthorizationInterface
import com.welvavex.kmp.oauth.GenericAuthConfig
import com.welvavex.kmp.oauth.authorizationgrant.AuthenticationResponse
import com.welvavex.kmp.oauth.authorizationgrant.AuthenticationStatus
import com.welvavex.kmp.oauth.authorizationgrantwithPKCE.AuthorizationGrantWithPKCE
import com.welvavex.trimbleconnect.api.WelvavexConnectApi
import com.welvavex.trimbleconnect.api.models.ViewsResponse
import unnamed.tokenStoreWithKey

/** The 3D model service's token is no longer accepted: the user must sign in again. */
class WelvavexConnectTokenExpiredException(message: String) : Exception(message)

interface WelvavexConnectRepositoryInterface {
    /** Signs the user in to the 3D model service (OAuth with PKCE); the token is kept under [TOKEN_STORE_KEY]. */
    suspend fun getAccessToken(): AuthenticationResponse

    /** The views of the user's projects; throws [WelvavexConnectTokenExpiredException] when the token is refused. */
    suspend fun getViews(): List<ViewsResponse>?

    companion object {
        const val TOKEN_STORE_KEY = "TC-OAuth-Key"
    }
}

/**
 * The sign-in server's address comes from the system property `kmpcompose.modelService.authUrl`
 * (default: the local stubs/oauth-server).
 */
class WelvavexConnectRepository(
    private val authorizationInterface: AuthorizationInterface,
    private val credentials: CredentialsServiceInterface,
) : WelvavexConnectRepositoryInterface {

    private val authConfig = GenericAuthConfig().apply {
        tokenStoreKey = WelvavexConnectRepositoryInterface.TOKEN_STORE_KEY
        clientId = "kmp-compose-field"
        baseUrl = System.getProperty("kmpcompose.modelService.authUrl") ?: "http://127.0.0.1:8089/"
    }

    override suspend fun getAccessToken(): AuthenticationResponse {
        val response = AuthorizationGrantWithPKCE(authorizationInterface, credentials, authConfig).authenticate { _, _ -> }
        if (response.status == AuthenticationStatus.SUCCESS) {
            credentials.tokenStoreWithKey(authConfig.tokenStoreKey)?.accessToken?.let { WelvavexConnectApi.ACCESS_TOKEN = it }
        }
        return response
    }

    override suspend fun getViews(): List<ViewsResponse>? {
        if (WelvavexConnectApi.ACCESS_TOKEN.isEmpty()) {
            credentials.tokenStoreWithKey(authConfig.tokenStoreKey)?.accessToken?.let { WelvavexConnectApi.ACCESS_TOKEN = it }
        }
        return WelvavexConnectApi.getViews()
    }
}
