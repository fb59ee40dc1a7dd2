package com.welvavex.data

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToOneOrNull
import com.welvavex.global.GlobalDatabase
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import org.koin.mp.KoinPlatformTools
import tables.user.GlobalPreference
import tables.user.User_Preference

/** Which preferences a [PrefUtilsInterface] binding holds (Koin qualifier). */
enum class PreferenceType { GLOBAL, USER }

/** String key-value preferences kept in a database; values are stored as text. */
interface PrefUtilsInterface {
    fun findByKey(key: String): String?

    fun getStringPref(key: String, defaultValue: String = ""): String = findByKey(key) ?: defaultValue

    fun getBooleanPref(key: String, defaultValue: Boolean = false): Boolean = findByKey(key)?.toBooleanStrictOrNull() ?: defaultValue

    fun getIntPref(key: String, defaultValue: Int = 0): Int = findByKey(key)?.toIntOrNull() ?: defaultValue

    fun getLongPref(key: String, defaultValue: Long = 0L): Long = findByKey(key)?.toLongOrNull() ?: defaultValue

    fun getStringPrefFlow(key: String, defaultValue: String = ""): Flow<String>

    fun getBooleanPrefFlow(key: String, defaultValue: Boolean = false): Flow<Boolean> =
        getStringPrefFlow(key, defaultValue.toString()).map { it.toBooleanStrictOrNull() ?: defaultValue }

    /** Stores [value] as text (a Boolean as "true"/"false", a number in decimal). */
    fun setPref(key: String, value: Any)

    fun removePref(key: String)
}

/** The device-wide preferences: table GlobalPreference of the global database. */
open class PrefUtils(private val database: () -> GlobalDatabase) : PrefUtilsInterface {
    constructor(database: GlobalDatabase) : this({ database })

    private val queries get() = database().globalPreferenceQueries

    override fun findByKey(key: String): String? = queries.findByKey(key).executeAsOneOrNull()?.value_

    override fun getStringPrefFlow(key: String, defaultValue: String): Flow<String> =
        queries.findByKey(key).asFlow().mapToOneOrNull(Dispatchers.IO).map { it?.value_ ?: defaultValue }.distinctUntilChanged()

    override fun setPref(key: String, value: Any) {
        queries.insertOrReplace(GlobalPreference(key, value.toString()))
    }

    override fun removePref(key: String) {
        queries.deleteByKey(key)
    }
}

/** The signed-in user's preferences: table User_Preference of the global database, under the user's id. */
open class UserPrefUtilsImpl(
    private val database: () -> GlobalDatabase,
    private val userId: () -> String,
) : PrefUtilsInterface {
    private val queries get() = database().user_PreferenceQueries

    override fun findByKey(key: String): String? = queries.findByKey(userId(), key).executeAsOneOrNull()?.value_

    override fun getStringPrefFlow(key: String, defaultValue: String): Flow<String> =
        queries.findByKey(userId(), key).asFlow().mapToOneOrNull(Dispatchers.IO).map { it?.value_ ?: defaultValue }.distinctUntilChanged()

    override fun setPref(key: String, value: Any) {
        queries.insertOrReplace(User_Preference(userId(), key, value.toString()))
    }

    override fun removePref(key: String) {
        queries.deleteByKey(userId(), key)
    }
}

private val koin get() = KoinPlatformTools.defaultContext().get()

/** The device-wide preferences over the program's global database (from Koin). */
object GlobalPrefUtils : PrefUtils({ koin.get<GlobalDatabase>() })

/** The signed-in user's preferences (user from the credentials service). */
object UserPrefUtils : UserPrefUtilsImpl(
    { koin.get<GlobalDatabase>() },
    { koin.get<CredentialsServiceInterface>().userId ?: "" },
)

/** Keys of the device-wide preferences that several screens share. */
@Suppress("EnumEntryName")
enum class Prefs {
    pk_directory_server_url,
    pk_is_gov_sec,
    pk_use_welvavex_mobile_manager,
    pk_use_on_screen_keyboard,
    pk_force_username_password_login,
    pk_show_split_screen_on_tablet,
    pk_dev_auto_download_offline_maps,
    pk_dev_download_offline_maps_sync_mode,
    pk_dev_enable_field_validation,
    pk_dev_enable_field_validation_sync,
    pk_dev_enable_smart_forms_sync,
    isMapLocationEnabled,
}

/** How downloaded (preplanned) map areas are brought up to date. */
enum class PreplannedMapUpdateMode {
    SYNC_WITH_FEATURE_SERVICES,
    DOWNLOAD_SCHEDULED_UPDATES,
    NO_UPDATES,
    ;

    companion object {
        fun default(): PreplannedMapUpdateMode = SYNC_WITH_FEATURE_SERVICES

        fun valueOfOrDefault(name: String?): PreplannedMapUpdateMode = entries.firstOrNull { it.name == name } ?: default()
    }
}
