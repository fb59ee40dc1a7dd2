package com.welvavex.presenter.login

import com.welvavex.data.repository.DatabaseFactory
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncTaskSet
import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.ebuilder.api.models.login.LogoutData
import com.welvavex.kmp.ebuilder.api.tryCallApi
import com.welvavex.kmp.util.info
import tables.Device_Users
import tables.Organisation
import tables.user.User_Preference
import unnamed.OAuthFlowFactory

/** The sign-in session as the login screen sees it. */
interface OneMobileLoginManager {
    /** The current organisation (the last one looked up or used). */
    suspend fun getOrganisation(): Organisation?

    /** The user who signed in last on this device. */
    suspend fun getLastLoggedInUser(): Device_Users?

    /** The settings of the provider [idpId] of the organisation [orgName] (name or description). */
    suspend fun getOrganisationSSOConfig(orgName: String, idpId: Long): OrganisationSsoSettings?

    /** The user's last config sync, with the data upgrade it asks for; null before the first one. */
    suspend fun getLastConfigSync(userId: String): LastConfigSync?

    /** Records the data upgrade asked for ("" once done). */
    suspend fun updateUpgradeByUserId(upgradeRequired: String, userId: String)

    /** Empties the signed-in user's configuration database (after a failed or cancelled first sync). */
    suspend fun clearConfigData()

    suspend fun performWorkSync(userId: String, syncTaskSet: SyncTaskSet)

    /** Hands the saved user name and password to [onRetrieved], when both are saved. */
    suspend fun retrieveCredentials(onRetrieved: (username: String, password: String) -> Unit)

    /** False after too many failed sign-ins in a row (automatic sign-in then stops). */
    fun isValidLoginAttempt(): Boolean

    /**
     * Ends the session with the back end and on this device; [clearUserInfo] also forgets the
     * signed-in user's stored credentials. [onProgress] hears what happens.
     */
    suspend fun logout(
        disableTimer: Boolean,
        clearUserInfo: Boolean = false,
        onProgress: ((message: String, showProgress: Boolean) -> Unit)? = null,
    )
}

class OneMobileLoginManagerImpl(
    private val session: BackendSession,
    private val credentials: CredentialsServiceInterface,
    private val syncManager: SyncInterface,
    private val databaseFactory: DatabaseFactory,
) : OneMobileLoginManager {

    override suspend fun getOrganisation(): Organisation? = OrganisationStore.current(session.global)

    override suspend fun getLastLoggedInUser(): Device_Users? =
        session.global.device_UsersQueries.selectLastLoggedIn().executeAsOneOrNull()

    override suspend fun getOrganisationSSOConfig(orgName: String, idpId: Long): OrganisationSsoSettings? {
        val organisation = OrganisationStore.find(session.global, orgName) ?: return null
        val sso = OrganisationStore.remote(organisation)?.ssoConfig?.firstOrNull { it.idpId == idpId } ?: return null
        return OrganisationSsoSettings(
            idp_id = sso.idpId,
            provider_name = sso.providerName,
            client_id = sso.clientId,
            base_url = sso.baseUrl,
            oauth2TokenUrl = sso.tokenUrl,
            oauth2AuthorizeUrl = sso.authorizeUrl,
            scope = sso.scope,
            integrationBaseUrl = sso.integrationBaseUrl,
        )
    }

    override suspend fun getLastConfigSync(userId: String): LastConfigSync? {
        val time = session.lastConfigSyncTime() ?: return null
        val upgrade = session.global.user_PreferenceQueries.findByKey(userId, UPGRADE_REQUIRED_KEY).executeAsOneOrNull()?.value_
        return LastConfigSync(userId, time, upgrade)
    }

    override suspend fun updateUpgradeByUserId(upgradeRequired: String, userId: String) {
        session.global.user_PreferenceQueries.insertOrReplace(User_Preference(userId, UPGRADE_REQUIRED_KEY, upgradeRequired))
    }

    override suspend fun clearConfigData() {
        val organisation = session.organisation ?: OrganisationStore.current(session.global) ?: return
        val userName = session.user?.username ?: credentials.userName ?: return
        databaseFactory.clearTables(com.welvavex.data.repository.DatabaseFactory.CONFIG_DB, organisation.name, userName)
    }

    override suspend fun performWorkSync(userId: String, syncTaskSet: SyncTaskSet) {
        syncManager.performSync(userId, isInitialSync = false, syncTaskSet = syncTaskSet)
    }

    override suspend fun retrieveCredentials(onRetrieved: (username: String, password: String) -> Unit) {
        val userName = credentials.userName
        val password = credentials.password
        if (!userName.isNullOrEmpty() && !password.isNullOrEmpty()) onRetrieved(userName, password)
    }

    override fun isValidLoginAttempt(): Boolean = session.failedAttempts < MAX_FAILED_ATTEMPTS

    override suspend fun logout(
        disableTimer: Boolean,
        clearUserInfo: Boolean,
        onProgress: ((message: String, showProgress: Boolean) -> Unit)?,
    ) {
        onProgress?.invoke("Signing out", true)
        syncManager.cancelSync()
        if (disableTimer) syncManager.cancelAutoSync()
        // The e-Builder session ends on the server as well; Cityworks tokens simply lapse.
        val ebuilder = session.ebuilder
        val userId = credentials.userId
        val accountId = credentials.accountId
        val token = credentials.securityToken
        if (ebuilder != null && userId != null && accountId != null && token != null) {
            tryCallApi { ebuilder.login.logout("Bearer $token", userId, accountId, LogoutData(isTimeOut = false, fromApplication = 1)) }
        }
        val user = session.user
        val organisation = session.organisation
        session.end()
        if (user != null && organisation != null) databaseFactory.closeUserDatabases(organisation.name, user.username)
        credentials.saveTokens("", "", "", "")
        credentials.clearSessionId()
        UnityApiConfiguration.selectedIdpId = null
        UnityApiConfiguration.loginPayload = null
        // The OAuth sign-in (single sign-on, a web map's) ends too: its tokens and provider settings are not
        // handed on to the next sign-in, which may be another organisation's.
        OAuthFlowFactory.getOAuthFlowInterface().logout()
        if (clearUserInfo) credentials.logout()
        info("Signed out${if (clearUserInfo) " and forgot the user's credentials" else ""}")
        onProgress?.invoke("", false)
    }

    private companion object {
        const val MAX_FAILED_ATTEMPTS = 3
    }
}
