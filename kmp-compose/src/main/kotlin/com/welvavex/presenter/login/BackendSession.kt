package com.welvavex.presenter.login

import com.welvavex.config.ConfigDatabase
import com.welvavex.data.GlobalState
import com.welvavex.data.sync.common.SyncTaskSet
import com.welvavex.data.sync.common.SyncTasks
import com.welvavex.di.SESSION_SCOPE
import com.welvavex.di.closeSession
import com.welvavex.di.openSession
import com.welvavex.global.GlobalDatabase
import com.welvavex.kmp.cityworks.api.CityworksClient
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.ebuilder.api.ApiConfiguration
import com.welvavex.kmp.ebuilder.api.EbuilderApi
import com.welvavex.kmp.ebuilder.gis.api.EbuilderGisApi
import com.welvavex.work.WorkDatabase
import org.koin.core.Koin
import tables.Device_Users
import tables.Organisation
import tables.user.UserAccount

/** The config sync type under which config sync records its runs in `Config_Sync`. */
internal const val CONFIG_SYNC_TYPE = "CONFIG"

/** The user preference that holds the data upgrade the platform asked for. */
internal const val UPGRADE_REQUIRED_KEY = "upgrade_required"

/**
 * The signed-in session: the organisation, the user, and the open client of its back end (a
 * [CityworksClient] or an [EbuilderApi]). Sign-in fills it, logout empties it; sync reads it.
 */
class BackendSession(
    private val koin: Koin,
    private val credentials: CredentialsServiceInterface,
) {
    val global: GlobalDatabase get() = koin.get()

    @Volatile var organisation: Organisation? = null
        private set
    @Volatile var user: UserAccount? = null
        private set
    @Volatile var cityworks: CityworksClient? = null
        private set
    @Volatile var ebuilder: EbuilderApi? = null
        private set
    @Volatile var ebuilderGis: EbuilderGisApi? = null
        private set

    /** Sign-in attempts that failed in a row; reset by a sign-in that succeeds. */
    @Volatile var failedAttempts: Int = 0

    /** A Cityworks client for the organisation's server (not signed in yet). */
    fun cityworksClient(organisation: Organisation): CityworksClient {
        cityworks?.close()
        return CityworksClient(organisation.url)
            .also { cityworks = it; this.organisation = organisation }
    }

    /** The e-Builder API (and GIS service) of the organisation; tokens come from the credentials service. */
    fun ebuilderApi(organisation: Organisation): EbuilderApi {
        val url = organisation.url.trimEnd('/') + "/"
        this.organisation = organisation
        ebuilderGis = null
        OrganisationStore.remote(organisation)?.gisUrl?.let { gis ->
            ebuilderGis = EbuilderGisApi(com.welvavex.kmp.ebuilder.gis.api.ApiConfiguration(gis.trimEnd('/') + "/"), credentials)
        }
        return EbuilderApi(ApiConfiguration(url), credentials).also { ebuilder = it }
    }

    /**
     * Finishes a sign-in: remembers the user (account row and the device's last user), opens the
     * user's databases and marks the session signed in.
     */
    fun complete(organisation: Organisation, user: UserAccount, ssoProviderName: String? = null) {
        val now = System.currentTimeMillis()
        val signedIn = user.copy(last_login = now)
        global.transaction {
            global.userAccountQueries.insertOrReplace(signedIn)
            global.device_UsersQueries.clearLastLoggedIn()
            global.device_UsersQueries.insertOrReplace(
                Device_Users(user_name = user.username, organisation_name = organisation.name, sso_provider_name = ssoProviderName, last_login = now, last_logged_in = 1),
            )
            global.organisationQueries.updateLastUsed(now, organisation.name)
        }
        credentials.userId = user._id
        credentials.userName = user.username
        koin.openSession(organisation.name, user.username)
        this.organisation = organisation
        this.user = signedIn
        failedAttempts = 0
        GlobalState.loggedIn = true
    }

    /** Ends the session: back-end clients closed, the user's databases no longer in scope. */
    fun end() {
        cityworks?.close()
        cityworks = null
        ebuilder?.clearTokens()
        ebuilder = null
        ebuilderGis = null
        user = null
        GlobalState.loggedIn = false
        koin.closeSession()
    }

    /** The signed-in user's folder (databases, attachment files); null outside a session. */
    fun userFolder(): java.io.File? {
        val organisation = organisation ?: return null
        val user = user ?: return null
        val directory = koin.get<com.welvavex.data.repository.DatabaseFactory>().getUserDirectory(organisation.name, user.username)
        return java.io.File(koin.get<com.welvavex.data.repository.DriverFactory>().databaseRootDirectory, directory)
    }

    /** The signed-in user's configuration database; null outside a session. */
    fun configDatabase(): ConfigDatabase? = koin.getScopeOrNull(SESSION_SCOPE)?.getOrNull()

    fun workDatabase(): WorkDatabase? = koin.getScopeOrNull(SESSION_SCOPE)?.getOrNull()

    /** When the user's last config sync ran (epoch ms); null before the first. */
    fun lastConfigSyncTime(): Long? =
        configDatabase()?.config_SyncQueries?.selectAll()?.executeAsList()
            ?.filter { it.config_type == CONFIG_SYNC_TYPE && it.user_id == user?._id }
            ?.maxOfOrNull { it.last_sync_time }

    /**
     * What a sign-in leaves to sync: the configuration of the back end ([configTaskSet]) in the
     * foreground the first time, afterwards the work sync in the background.
     */
    fun syncTasksAfterSignIn(configTaskSet: SyncTaskSet): SyncTasks =
        if (lastConfigSyncTime() == null) SyncTasks(configTaskSet, foreground = true)
        else SyncTasks(SyncTaskSet.WORK, foreground = false)
}
