package com.welvavex.data.repository

import com.welvavex.global.GlobalDatabase
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.presenter.login.LastConfigSync
import com.welvavex.presenter.settings.SettingsManagerInterface
import kotlinx.coroutines.flow.first
import org.koin.mp.KoinPlatformTools
import tables.bootstrap.Config_Sync
import tables.domain.DomainItemClassification

/** Keeps the credentials a user signed in with, for the next sign-in and the sync. */
interface AuthCredentialsManagerInterface {
    fun saveCredentials(username: String, password: String)
}

class AuthCredentialsManager(private val credentials: CredentialsServiceInterface) : AuthCredentialsManagerInterface {
    override fun saveCredentials(username: String, password: String) {
        credentials.saveCredentials(credentials.userId ?: username, username, password)
    }
}

/** When the configuration (or the workflow types) of an app was last downloaded. */
interface ConfigDataRepositoryInterface {
    /** The last download for [appId] by [userId]; [isConfigSync] false asks for the workflow types' one. */
    fun queryLastConfigSync(isConfigSync: Boolean = true, userId: String, appId: String): LastConfigSync?

    fun updateConfigSync(configSync: Config_Sync)
}

/** config_type of the rows that record a workflow-types download. */
const val WORKFLOW_TYPES_CONFIG_TYPE = ""

class ConfigDataRepository(
    private val databases: SessionDatabases = SessionDatabases(),
) : ConfigDataRepositoryInterface {
    override fun queryLastConfigSync(isConfigSync: Boolean, userId: String, appId: String): LastConfigSync? =
        databases.config.config_SyncQueries.selectAll().executeAsList()
            .filter { it.user_id == userId && it.app_id == appId }
            .filter { (it.config_type == WORKFLOW_TYPES_CONFIG_TYPE) != isConfigSync }
            .maxByOrNull { it.last_sync_time }
            ?.let { LastConfigSync(it.user_id, it.last_sync_time, null) }

    override fun updateConfigSync(configSync: Config_Sync) {
        databases.config.config_SyncQueries.insertOrReplace(configSync)
    }
}

/** The 3D model service (Welvavex Connect) settings of the organisation. */
interface ConnectDataRepositoryInterface {
    /** True when the user is asked for secured web map credentials at their first sign-in. */
    suspend fun isSecuredWebmapPromptOnLogin(): Boolean
}

class ConnectDataRepository(
    private val settingsManager: () -> SettingsManagerInterface? = {
        KoinPlatformTools.defaultContext().getOrNull()?.getOrNull<SettingsManagerInterface>()
    },
) : ConnectDataRepositoryInterface {
    override suspend fun isSecuredWebmapPromptOnLogin(): Boolean =
        settingsManager()?.getSecureWebmapPromptOnInitialLogin()?.first() ?: false
}

/** The cost commitments a cost line items field chooses from (construction back end). */
interface CommitmentRepositoryInterface

class CommitmentRepository : CommitmentRepositoryInterface

/** The classification short codes of the maintenance back end's kinds of records. */
enum class CityworksClassifications(val shortCode: String) {
    WORK_ORDERS("WOC"),
    SERVICE_REQUESTS("SRC"),
    INSPECTIONS("INSP"),
    CASES("CASE"),
    FORMS("FORMS"),
}

/** The maintenance back end's kind of records [classification] holds, by its short code; null for another. */
fun getCityworksCurrentClassification(classification: DomainItemClassification): CityworksClassifications? =
    CityworksClassifications.entries.firstOrNull { it.shortCode == classification.shortCode }

@Suppress("unused")
private fun GlobalDatabase.unused() = Unit
