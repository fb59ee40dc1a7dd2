package com.welvavex.presenter.login

import com.welvavex.data.model.Agreement
import com.welvavex.data.sync.common.SyncTaskSet
import com.welvavex.data.sync.common.SyncTasks
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.ebuilder.api.models.login.AuthResponse
import com.welvavex.kmp.ebuilder.api.tryCallApi
import com.welvavex.kmp.util.errorLog
import io.ktor.http.HttpStatusCode
import tables.Organisation
import tables.user.UserAccount
import java.util.Base64

/** Sign-in against e-Builder (Construct): password, MFA code, agreements. */
interface EbLoginManagerInterface {
    /**
     * Signs [username] in to the e-Builder account [accountId]. A user with an MFA code is not signed
     * in until [validateMFACode] accepts the code. Fails with [InvalidCredentials], [AccountLocked],
     * [ExistingOpenSession] or [InvalidSsoConfiguration].
     */
    suspend fun login(username: String, password: String, accountId: String, organisationDescription: String?): Result<UserAccount>

    /** Sends the MFA code of the sign-in under way; true (and signed in) when e-Builder accepts it. */
    suspend fun validateMFACode(mfaCode: String): Boolean

    /** The agreements the signed-in user has still to accept. */
    suspend fun getLoginAgreements(): List<Agreement>

    suspend fun acceptAgreement(userId: String, accountId: String, agreementId: String): Boolean

    /** What to sync after the sign-in. */
    suspend fun getSyncTaskList(): SyncTasks
}

class EbLoginManager(
    private val session: BackendSession,
    private val credentials: CredentialsServiceInterface,
) : EbLoginManagerInterface {

    /** The sign-in waiting for its MFA code. */
    private class PendingMfa(val organisation: Organisation, val user: UserAccount, val securityToken: String)

    @Volatile private var pending: PendingMfa? = null

    override suspend fun login(username: String, password: String, accountId: String, organisationDescription: String?): Result<UserAccount> {
        val organisation = OrganisationStore.current(session.global)
            ?: return Result.failure(IllegalStateException("No organisation is selected"))
        val api = session.ebuilderApi(organisation)
        val basic = "Basic " + Base64.getEncoder().encodeToString("$username:$password".toByteArray())
        val response = tryCallApi { api.login.login(basic, username, accountId) }
        val auth = response.responseBody
        if (auth !is AuthResponse.Success) {
            session.failedAttempts++
            val code = (auth as? AuthResponse.AuthError)?.code ?: response.code?.value
            val text = (auth as? AuthResponse.AuthError)?.errorText ?: response.message
            errorLog("e-Builder sign-in failed: $code $text")
            return Result.failure(
                when (code) {
                    HttpStatusCode.Locked.value -> AccountLocked(text)
                    HttpStatusCode.Conflict.value -> ExistingOpenSession(text)
                    else -> InvalidCredentials(text)
                },
            )
        }
        if (auth.isSsoRequired) {
            // This account signs in through its identity provider, which the organisation must describe.
            return Result.failure(InvalidSsoConfiguration("The account needs single sign-on"))
        }
        credentials.accountId = accountId
        credentials.accountName = auth.accountName ?: organisationDescription
        credentials.saveTokens(auth.securityToken, auth.refreshToken, auth.offlineToken, auth.jwt ?: "")
        val user = UserAccount(
            _id = auth.userId,
            username = username,
            organisation_name = organisation.name,
            full_name = null,
            email = null,
            backend_user_id = auth.userId,
            hasPendingAgreements = auth.hasPendingAgreements,
            last_login = System.currentTimeMillis(),
            mfaRequired = auth.isMfaRequired,
            mfaSetupRequired = auth.isMfaSetupRequired,
        )
        if (auth.isMfaRequired) {
            credentials.userId = auth.userId
            credentials.userName = username
            pending = PendingMfa(organisation, user, auth.securityToken)
        } else {
            pending = null
            session.complete(organisation, user)
        }
        return Result.success(user)
    }

    override suspend fun validateMFACode(mfaCode: String): Boolean {
        val waiting = pending ?: return false
        val api = session.ebuilder ?: return false
        val accountId = credentials.accountId ?: return false
        val details = tryCallApi { api.login.mfaLogin("Bearer ${waiting.securityToken}", waiting.user._id, accountId, mfaCode) }.responseBody
        if (details == null || !details.valid) return false
        credentials.saveTokens(details.securityToken, details.refreshToken, details.offlineToken, details.jwt)
        pending = null
        session.complete(waiting.organisation, waiting.user)
        return true
    }

    override suspend fun getLoginAgreements(): List<Agreement> {
        val api = session.ebuilder ?: return emptyList()
        val userId = credentials.userId ?: return emptyList()
        val accountId = credentials.accountId ?: return emptyList()
        return tryCallApi { api.agreementApi.getAgreements(userId, accountId) }.responseBody.orEmpty()
            .map { Agreement(id = it.id, name = it.title, text = it.text) }
    }

    override suspend fun acceptAgreement(userId: String, accountId: String, agreementId: String): Boolean {
        val api = session.ebuilder ?: return false
        return tryCallApi { api.agreementApi.acceptAgreement(userId, accountId, agreementId) }.isSuccessful
    }

    /**
     * A later sign-in's work sync runs in the foreground too: the login ends it as it ends the first one, with the
     * secured web map's sign-in (which logout ended) before the projects.
     */
    override suspend fun getSyncTaskList(): SyncTasks = session.syncTasksAfterSignIn(SyncTaskSet.EBUILDER_CONFIG).copy(foreground = true)
}
