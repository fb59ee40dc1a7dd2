/*
 * Fetches a stored OAuth token string by key from the credentials service and decodes it as JSON
 * into a TokenStore, returning null when nothing is stored.
 */
package unnamed

import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.oauth.loginAuthConfig
import com.welvavex.kmp.oauth.mapAuthConfig
import kotlinx.serialization.json.Json

fun CredentialsServiceInterface.tokenStoreForMap(): TokenStore? =
    getOAuthTokenForKey(mapAuthConfig.tokenStoreKey)?.let {
        // Malformed JSON throws to the caller here.
        Json.decodeFromString(TokenStore.serializer(), it)
    }


fun CredentialsServiceInterface.defaultTokenStore(): TokenStore? =
   getOAuthTokenForKey(loginAuthConfig.tokenStoreKey)?.let {
        // Unlike the other two lookups, a decode failure yields null instead of throwing.
        runCatching {
            Json.decodeFromString(TokenStore.serializer(), it)
        }.getOrNull()
    }


fun CredentialsServiceInterface.tokenStoreWithKey(key: String): TokenStore? =
    getOAuthTokenForKey(key)?.let {
        Json.decodeFromString(TokenStore.serializer(), it)
    }
