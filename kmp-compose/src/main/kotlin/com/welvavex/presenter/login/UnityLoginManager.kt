/*
 * Signs a user in to the current organisation's Cityworks back end with user name and password,
 * and hands single sign-on and sync-task planning to the given CwLoginManagerInterface. The
 * password path reads the current organisation from the global database and builds a client for it
 * from the shared BackendSession. A refused or failed call adds one to that session's failure
 * count, which the login manager checks before signing in automatically.
 */
package com.welvavex.presenter.login

import com.welvavex.data.sync.common.SyncTaskSet
import com.welvavex.data.sync.common.SyncTasks
import com.welvavex.kmp.cityworks.api.ApiStatusCodes
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.util.errorLog
import tables.user.UserAccount

/** Sign-in with user name and password to the current organisation's back end (Cityworks for Maintain). */
interface UnityLoginManagerInterface {
    /** Null when the back end refuses the user name or password. */
    suspend fun login(username: String, password: String, organisationDescription: String?): UserAccount?

    /** Single sign-on of [ssoUsername] (the organisation's back end decides how). */
    suspend fun ssoLogin(ssoUsername: String, organisationDescription: String?): UserAccount?

    suspend fun getSyncTaskSet(userId: String, lastConfigSyncTime: Long?): SyncTasks
}

class UnityLoginManager(
    private val session: BackendSession,
    private val credentials: CredentialsServiceInterface,
    private val cwLoginManager: CwLoginManagerInterface,
) : UnityLoginManagerInterface {

    override suspend fun login(username: String, password: String, organisationDescription: String?): UserAccount? {
        // No current organisation, or one that is not Cityworks, gives null without counting a
        // failed attempt.
        val organisation = OrganisationStore.current(session.global) ?: return null
        if (!isCityworksBackend(organisation)) return null
        val client = session.cityworksClient(organisation)
        val response = runCatching { client.login(username, password) }
            .onFailure { errorLog("Cityworks sign-in failed", it) }.getOrNull()
        val token = response?.value?.token
        if (response?.status != ApiStatusCodes.OK || token == null) {
            // OneMobileLoginManagerImpl allows fewer than 3 failures, so the third failure in a
            // row makes isValidLoginAttempt false.
            session.failedAttempts++
            return null
        }
        // The server's login name, when it sends one, is recorded instead of the typed one.
        return signedIn(session, credentials, organisation, response.value?.loginName ?: username, token)
    }

    override suspend fun ssoLogin(ssoUsername: String, organisationDescription: String?): UserAccount? =
        cwLoginManager.login(ssoUsername, organisationDescription)

    override suspend fun getSyncTaskSet(userId: String, lastConfigSyncTime: Long?): SyncTasks =
        cwLoginManager.getSyncTaskSet(userId, lastConfigSyncTime)
}
