/*
 * Builds the storage base and includes the sync, records and maps modules. The driver factory, the
 * database factory and the device-wide database are each made once, while the signed-in user's
 * config and work databases are looked up in the session scope on every request and never held
 * here. Singletons made before login get lambdas instead of values, so what they read through Koin
 * is what is bound when the lambda runs.
 */
package com.welvavex.di

import com.welvavex.config.ConfigDatabase
import com.welvavex.data.GlobalPrefUtils
import com.welvavex.data.PlatformSpecificLoginHelper
import com.welvavex.data.PlatformSpecificLoginHelperInterface
import com.welvavex.data.cache.ConfigCache
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.MediaCaptureManager
import com.welvavex.data.repository.util.PlatformFilePicker
import com.welvavex.kmp.core.credentials.TokenHelperInterface
import com.welvavex.script.MaintainTokenHelper
import com.welvavex.data.repository.util.OperationRunner
import com.welvavex.data.repository.util.SnackbarUtil
import com.welvavex.data.repository.util.WorkHandler
import com.welvavex.data.repository.util.WorkHandlerImpl
import com.welvavex.storage.FileDependenciesHelper
import com.welvavex.storage.FileDependenciesHelperInterface
import com.welvavex.data.PrefUtilsInterface
import com.welvavex.data.PreferenceType
import com.welvavex.data.UserPrefUtils
import com.welvavex.data.repository.DatabaseFactory
import com.welvavex.data.repository.DriverFactory
import com.welvavex.global.GlobalDatabase
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.presenter.settings.SettingsManager
import com.welvavex.presenter.settings.SettingsManagerInterface
import com.welvavex.work.WorkDatabase
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * The data layer's Koin module (the program loads it beside the UI's modules): the storage base here,
 * and the modules of sync, records and maps.
 */
val dataModule = module {
    // Loading this module also loads the three included ones, so the program needs to load only
    // dataModule to get all data bindings.
    includes(syncDataModule, recordsDataModule, mapsDataModule)

    single { DriverFactory() }
    single { DatabaseFactory(get()) }
    // The device-wide database is the one the single DatabaseFactory holds, so every request gets
    // that same instance.
    single<GlobalDatabase> { get<DatabaseFactory>().globalDatabase }
    // The signed-in user's databases; Koin.openSession declares them at login.
    scope(named(SESSION_SCOPE)) { }
    // These are factories, not singles: each request asks the current session scope, so after a
    // new login callers get the new user's databases. The lookup fails while no session scope with
    // that id exists.
    factory<ConfigDatabase> { getKoin().getScope(SESSION_SCOPE).get() }
    factory<WorkDatabase> { getKoin().getScope(SESSION_SCOPE).get() }

    // The credentials lambda uses getOrNull, so SettingsManager can be made and used while no
    // credentials service is bound.
    single<SettingsManagerInterface> {
        val koin = getKoin()
        SettingsManager({ koin.get<GlobalDatabase>() }, { koin.getOrNull<CredentialsServiceInterface>() }, get())
    }

    // The lambda asks the session scope each time ConfigCache calls it, so the cache reads the
    // current user's database.
    single<ConfigCacheInterface> {
        val koin = getKoin()
        ConfigCache { koin.getScope(SESSION_SCOPE).get() }
    }
    single { ConnectivityUtil() }
    single { SnackbarUtil() }
    single<WorkHandler> {
        val koin = getKoin()
        // getAll runs when WorkHandlerImpl calls the lambda, so every OperationRunner bound in any
        // loaded module is found, whatever order the modules load in.
        WorkHandlerImpl({ koin.getAll<OperationRunner>() })
    }
    // Files are kept under the same root directory the driver factory uses for its databases.
    single<FileDependenciesHelperInterface> { FileDependenciesHelper(get<DriverFactory>().databaseRootDirectory) }
    single<PlatformSpecificLoginHelperInterface> { PlatformSpecificLoginHelper() }
    // the form scripts' token (ScriptCallback)
    single<TokenHelperInterface> { MaintainTokenHelper(get(), get()) }
    factory { PlatformFilePicker() }
    // A factory, so each request gets a new manager, writing to the file storage of the single
    // dependencies helper.
    factory { MediaCaptureManager(get<FileDependenciesHelperInterface>().getFileStorage()) }

    // An unqualified request and the GLOBAL qualifier both give GlobalPrefUtils; only the USER
    // qualifier gives UserPrefUtils.
    single<PrefUtilsInterface> { GlobalPrefUtils }
    single<PrefUtilsInterface>(named(PreferenceType.GLOBAL)) { GlobalPrefUtils }
    single<PrefUtilsInterface>(named(PreferenceType.USER)) { UserPrefUtils }
}
