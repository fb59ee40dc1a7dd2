package com.welvavex.data.repository

import com.welvavex.data.BackendType
import com.welvavex.global.GlobalDatabase
import com.welvavex.presenter.login.backendType
import com.welvavex.presenter.settings.SettingsManagerInterface
import com.welvavex.unity.api.model.RemoteOrganisation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.serialization.json.Json
import org.koin.mp.KoinPlatformTools
import tables.Device_Users
import tables.Organisation
import tables.user.GlobalPreference

/** What the app shows of the signed-in organisation. */
data class GlobalDataSettings(val dataSourceName: String = "")

/** The device-wide data: the organisation signed in to, the users of this device, their settings. */
interface GlobalDataRepositoryInterface {
    val settings: StateFlow<GlobalDataSettings>

    /** The organisation of the current sign-in. */
    fun queryOrganisation(): Organisation?

    fun getBackendType(): BackendType?

    /** The users who have signed in on this device, the last one marked `last_logged_in = 1`. */
    fun queryDeviceUsers(): List<Device_Users>

    /** Extra analytics attributes of the organisation; null when it sends no analytics. */
    fun getAnalyticConfig(): Map<String, String>?

    fun getUseMetricUnits(): Flow<Boolean>

    /** Keeps a per-item setting (e.g. the records selected on the map) in the device preferences. */
    fun storeUserItemSettings(key: String, value: String?)

    /** Forgets the records selected on the map. */
    fun clearDomainItemSelectionsInGISModule()

    /** Forgets the organisations, device users and preferences of this device. */
    fun clearAllTables()
}

/** Key prefix of the map's record selections in the global preferences. */
const val GIS_SELECTION_PREFERENCE_PREFIX = "gis_selection:"

class GlobalDataRepository(
    private val global: () -> GlobalDatabase = { KoinPlatformTools.defaultContext().get().get() },
    private val settingsManager: () -> SettingsManagerInterface? = {
        KoinPlatformTools.defaultContext().getOrNull()?.getOrNull<SettingsManagerInterface>()
    },
) : GlobalDataRepositoryInterface {
    private val json = Json { ignoreUnknownKeys = true }
    private val _settings = MutableStateFlow(GlobalDataSettings())

    override val settings: StateFlow<GlobalDataSettings>
        get() {
            _settings.value = GlobalDataSettings(queryOrganisation()?.let { it.description ?: it.name } ?: "")
            return _settings.asStateFlow()
        }

    override fun queryOrganisation(): Organisation? = global().organisationQueries.selectLastUsed().executeAsOneOrNull()

    override fun getBackendType(): BackendType? = queryOrganisation()?.backendType

    override fun queryDeviceUsers(): List<Device_Users> = global().device_UsersQueries.selectAll().executeAsList()

    override fun getAnalyticConfig(): Map<String, String>? {
        val organisation = queryOrganisation() ?: return null
        val remote = organisation.sso?.let { runCatching { json.decodeFromString(RemoteOrganisation.serializer(), it) }.getOrNull() }
        if (remote?.analyticsEnabled != true) return null
        return buildMap {
            put("AccountId", remote.accountId ?: organisation.organisationId ?: remote.id)
            put("BackendType", remote.backendType)
            (remote.description ?: organisation.description)?.let { put("AccountName", it) }
        }
    }

    override fun getUseMetricUnits(): Flow<Boolean> = settingsManager()?.getUseMetricUnits() ?: flowOf(true)

    override fun storeUserItemSettings(key: String, value: String?) {
        val prefKey = GIS_SELECTION_PREFERENCE_PREFIX + key
        if (value == null) global().globalPreferenceQueries.deleteByKey(prefKey)
        else global().globalPreferenceQueries.insertOrReplace(GlobalPreference(prefKey, value))
    }

    override fun clearDomainItemSelectionsInGISModule() {
        val queries = global().globalPreferenceQueries
        queries.selectAll().executeAsList().filter { it.key.startsWith(GIS_SELECTION_PREFERENCE_PREFIX) }
            .forEach { queries.deleteByKey(it.key) }
    }

    override fun clearAllTables() {
        val db = global()
        db.transaction {
            db.organisation_SSOConfigQueries.deleteAll()
            db.organisationQueries.deleteAll()
            db.device_UsersQueries.deleteAll()
            db.user_PreferenceQueries.deleteAll()
            db.globalPreferenceQueries.deleteAll()
        }
    }
}
