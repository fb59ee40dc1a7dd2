package com.welvavex.script

import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.core.credentials.TokenHelperInterface
import com.welvavex.presenter.login.BackendSession
import com.welvavex.presenter.login.isCityworksBackend

/**
 * The token a form script's REST calls carry ([ScriptCallback.getToken]): the Cityworks (Maintain) token of the
 * signed-in user, which both Cityworks sign-ins keep as the security token; none on another back end.
 */
class MaintainTokenHelper(
    private val session: BackendSession,
    private val credentials: CredentialsServiceInterface,
) : TokenHelperInterface {
    override suspend fun getMaintainToken(): String? =
        credentials.securityToken?.takeIf { it.isNotBlank() && session.organisation?.let(::isCityworksBackend) == true }
}
