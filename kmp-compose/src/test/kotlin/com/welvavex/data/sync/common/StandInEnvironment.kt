/*
 * Sets up a complete sync environment for one test. It starts StandIns, points
 * UnityApiConfiguration at its platform URL, creates a temp data folder and starts Koin with a
 * small module of storage and settings bindings plus syncDataModule. Koin is started globally, so
 * init calls stopKoin first, which keeps a context left by an earlier test from making startKoin
 * throw. close must run after each test to cancel auto sync, end the session, close the databases,
 * stop Koin and the servers, and delete the folder.
 */
package com.welvavex.data.sync.common

import com.welvavex.data.PrefUtils
import com.welvavex.data.PrefUtilsInterface
import com.welvavex.data.PreferenceType
import com.welvavex.data.repository.DatabaseFactory
import com.welvavex.data.repository.DriverFactory
import com.welvavex.data.repository.domainitem.DomainItemRepository
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import com.welvavex.di.SESSION_SCOPE
import com.welvavex.di.syncDataModule
import com.welvavex.global.GlobalDatabase
import com.welvavex.kmp.compose.InMemorySecureStorage
import com.welvavex.kmp.core.credentials.CredentialsService
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.presenter.login.BackendSession
import com.welvavex.presenter.settings.SettingsManager
import com.welvavex.presenter.settings.SettingsManagerInterface
import com.welvavex.stubs.unity.StandIns
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import java.io.File
import java.nio.file.Files

/**
 * The stand-in servers on free loopback ports, a temp data folder, and Koin with the storage base
 * (settings, records) and [syncDataModule], as the program wires them.
 */
class StandInEnvironment : AutoCloseable {
    val standIns: StandIns = StandIns.start()
    private val dataDir: File = Files.createTempDirectory("kmp-compose-sync").toFile()
    val koin: Koin

    init {
        UnityApiConfiguration.baseURL = standIns.platformUrl
        // Cleared so that each environment starts without an identity provider chosen.
        UnityApiConfiguration.selectedIdpId = null
        stopKoin()
        koin = startKoin {
            modules(
                module {
                    // Credentials live in InMemorySecureStorage, so nothing persists between
                    // environments.
                    single<CredentialsServiceInterface> { CredentialsService(InMemorySecureStorage()) }
                    // DriverFactory is given the temp folder, which close deletes after the
                    // databases are closed.
                    single { DriverFactory(dataDir.absolutePath) }
                    single { DatabaseFactory(get()) }
                    single<GlobalDatabase> { get<DatabaseFactory>().globalDatabase }
                    // Declares the SESSION_SCOPE scope with no definitions of its own in this
                    // module.
                    scope(named(SESSION_SCOPE)) { }
                    single<PrefUtilsInterface>(named(PreferenceType.GLOBAL)) { PrefUtils(get<GlobalDatabase>()) }
                    // The two lambdas fetch their dependencies from Koin when SettingsManager
                    // calls them, not when it is built.
                    single<SettingsManagerInterface> { SettingsManager({ get() }, { get() }) }
                    single<DomainItemRepositoryInterface> { DomainItemRepository() }
                },
                syncDataModule,
            )
        }.koin
    }

    /**
     * The reified type lets callers write get<T>() without passing a class.
     */
    inline fun <reified T : Any> get(): T = koin.get()

    /**
     * This module does not bind BackendSession, so it must come from syncDataModule. It is
     * resolved again on each access.
     */
    val session: BackendSession get() = get()

    override fun close() {
        // runCatching lets close go on when the sync manager or session cannot be resolved or
        // fails to stop.
        runCatching { get<SyncManager>().cancelAutoSync() }
        runCatching { session.end() }
        // The databases are closed while Koin is still running, because DatabaseFactory is fetched
        // from Koin.
        get<DatabaseFactory>().closeAll()
        stopKoin()
        // The servers stop and the folder is deleted last, after everything that used them is
        // closed.
        standIns.stop()
        dataDir.deleteRecursively()
    }
}
