/*
 * Signs a single sign-on user in to Cityworks. login takes the current organisation and the OAuth
 * access token, has BackendSession open a fresh Cityworks client, and exchanges the token for a
 * Cityworks token. signedIn then saves that token, builds a UserAccount from the login name and
 * calls BackendSession.complete, which records the user and opens their databases. getSyncTaskSet
 * picks the sync that follows.
 */
package com.welvavex.presenter.login

import com.welvavex.data.sync.common.SyncTaskSet
import com.welvavex.data.sync.common.SyncTasks
import com.welvavex.kmp.cityworks.api.models.authentication.AuthenticateTIDTokenApiRequest
import com.welvavex.kmp.cityworks.api.ApiStatusCodes
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.oauth.loginAuthConfig
import com.welvavex.kmp.util.errorLog
import tables.Organisation
import tables.user.UserAccount
import unnamed.defaultTokenStore

/** Sign-in against Cityworks (Maintain) through single sign-on. */
interface CwLoginManagerInterface {
    /**
     * Signs the single sign-on user [ssoUsername] in to the current organisation's Cityworks server
     * with the identity service's access token (kept by the OAuth flow); null when Cityworks refuses it.
     */
    suspend fun login(ssoUsername: String, organisationDescription: String?): UserAccount?

    /** What to sync after the sign-in; [lastConfigSyncTime] null reads it from the user's database. */
    suspend fun getSyncTaskSet(userId: String, lastConfigSyncTime: Long?): SyncTasks
}

class CwLoginManager(
    private val session: BackendSession,
    private val credentials: CredentialsServiceInterface,
) : CwLoginManagerInterface {

    override suspend fun login(ssoUsername: String, organisationDescription: String?): UserAccount? {
        val organisation = OrganisationStore.current(session.global) ?: return null
        val accessToken = credentials.defaultTokenStore()?.accessToken ?: return null
        // Closes any earlier client and sets the session's organisation, even if authentication
        // then fails.
        val client = session.cityworksClient(organisation)
        // A thrown call is logged and becomes null, so it counts as a refusal below.
        val response = runCatching {
            client.getTokenAuthentication().authenticateTidToken(AuthenticateTIDTokenApiRequest(accessToken = accessToken, url = loginAuthConfig.baseUrl))
        }.onFailure { errorLog("Cityworks single sign-on failed", it) }.getOrNull()
        val token = response?.value?.token
        // Both checks must pass: an OK status whose body has no token still fails and adds to
        // failedAttempts. A missing organisation or access token above returns null without
        // counting.
        if (response?.status != ApiStatusCodes.OK || token == null) {
            session.failedAttempts++
            return null
        }
        client.token = token
        credentials.oAuthUserName = ssoUsername
        // Prefers the login name Cityworks returns over the SSO name. The organisation description
        // is recorded as the SSO provider.
        return signedIn(session, credentials, organisation, response.value?.loginName ?: ssoUsername, token, ssoProviderName = organisationDescription)
    }

    /**
     * A known time returns the background work sync without a database read. null lets the session
     * choose the foreground Cityworks config sync when no config sync is recorded.
     */
    override suspend fun getSyncTaskSet(userId: String, lastConfigSyncTime: Long?): SyncTasks =
        if (lastConfigSyncTime != null) SyncTasks(SyncTaskSet.WORK, foreground = false)
        else session.syncTasksAfterSignIn(SyncTaskSet.CITYWORKS_CONFIG)
}

/** Completes a Cityworks sign-in of [loginName] with [token]. */
internal fun signedIn(
    session: BackendSession,
    credentials: CredentialsServiceInterface,
    organisation: Organisation,
    loginName: String,
    token: String,
    ssoProviderName: String? = null,
): UserAccount {
    // Only the Cityworks token is kept; the other three token slots are blank.
    credentials.saveTokens(token, "", "", "")
    credentials.cityworksEmployeeLoginName = loginName
    // The login name serves as id, username and back-end user id, with no agreements or MFA
    // pending.
    val user = UserAccount(
        _id = loginName,
        username = loginName,
        organisation_name = organisation.name,
        full_name = null,
        email = null,
        backend_user_id = loginName,
        hasPendingAgreements = false,
        last_login = System.currentTimeMillis(),
        mfaRequired = false,
        mfaSetupRequired = false,
    )
    // complete replaces this last_login with its own timestamp.
    session.complete(organisation, user, ssoProviderName)
    return user
}
