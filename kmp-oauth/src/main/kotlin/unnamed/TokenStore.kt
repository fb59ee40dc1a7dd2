/*
 * Serializable token record where the access token and its expiry are required, while refresh data
 * and verifier are optional.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class TokenStore(
    val accessToken: String,
    val refreshToken: String? = null,
    val accessTokenExpiry: String,
    val refreshTokenExpiry: String? = null,
    val codeVerifier: String? = null
)
