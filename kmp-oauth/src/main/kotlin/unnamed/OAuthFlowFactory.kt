/*
 * Resolves an OAuthFlowInterface implementation through Koin, choosing the flow class from the
 * config's auth type and passing constructor parameters.
 */
package unnamed

import com.welvavex.kmp.oauth.GenericAuthConfig
import com.welvavex.kmp.oauth.OAuthType
import com.welvavex.kmp.oauth.authorizationgrant.AuthorizationGrantFlow
import com.welvavex.kmp.oauth.authorizationgrantwithPKCE.AuthorizationGrantWithPKCE
import com.welvavex.kmp.oauth.loginAuthConfig
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.parameter.parametersOf

object OAuthFlowFactory : KoinComponent {

    fun getOAuthFlowInterface(authConfig: GenericAuthConfig = loginAuthConfig,  shouldStoreMapConfig: Boolean = true): OAuthFlowInterface {
        // Every type other than TID and CONSTRUCT resolves AuthorizationGrantFlow with both the
        // config and the store flag.
        return when (authConfig.authType) {
            OAuthType.ARCGIS -> get<AuthorizationGrantFlow> { parametersOf(authConfig,  shouldStoreMapConfig) }

            // The PKCE flow receives only the config, so shouldStoreMapConfig has no effect here.
            OAuthType.TID, OAuthType.CONSTRUCT  ->get<AuthorizationGrantWithPKCE>{ parametersOf(authConfig) }

            else -> get<AuthorizationGrantFlow>{parametersOf(authConfig, shouldStoreMapConfig)}
        }
    }
}
