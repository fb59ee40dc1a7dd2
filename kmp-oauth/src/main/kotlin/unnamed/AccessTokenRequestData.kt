/*
 * Pairs an authorization code with an optional code verifier.
 */
package unnamed

data class AccessTokenRequestData(
    val code: String,
    val codeVerifier: String? = null
)
