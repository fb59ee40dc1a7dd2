package com.welvavex.kmp.compose.di

import com.welvavex.data.PrefUtilsInterface
import com.welvavex.data.repository.AuthCredentialsManagerInterface
import com.welvavex.data.repository.ConnectDataRepositoryInterface
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.appchooser.AppChooserRepositoryInterface
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.ebuildersync.EBuilderMapRepositoryInterface
import com.welvavex.kmp.compose.ui.commands.AcceptAgreementsCommandInterface
import com.welvavex.kmp.compose.ui.commands.CancelSyncCommandInterface
import com.welvavex.kmp.compose.ui.commands.DownloadMapDataCommand
import com.welvavex.kmp.compose.ui.commands.DownloadMapDataCommandInterface
import com.welvavex.kmp.compose.ui.commands.FetchWorkflowTypesToStartCommandInterface
import com.welvavex.kmp.compose.ui.commands.LoginCommand
import com.welvavex.kmp.compose.ui.commands.LoginCommandInterface
import com.welvavex.kmp.compose.ui.commands.OfflineMapDownloadCommandInterface
import com.welvavex.kmp.compose.ui.commands.OpenEBuilderWebsiteCommandInterface
import com.welvavex.kmp.compose.ui.commands.SyncCompleteCommand
import com.welvavex.kmp.compose.ui.commands.SyncCompleteCommandInterface
import com.welvavex.kmp.compose.ui.commands.ValidateMFACommandInterface
import com.welvavex.kmp.compose.ui.common.TopAppBarStateHolder
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserViewModel
import com.welvavex.kmp.compose.ui.content.login.LoginViewModel
import com.welvavex.kmp.compose.ui.content.settings.SettingsViewModel
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.login.CwLoginManagerInterface
import com.welvavex.presenter.login.EbLoginManagerInterface
import com.welvavex.presenter.login.OneMobileLoginManager
import com.welvavex.presenter.login.UnityLoginManagerInterface
import com.welvavex.presenter.settings.SettingsManagerInterface
import com.welvavex.trimbleconnect.api.repository.WelvavexConnectRepositoryInterface
import kotlinx.coroutines.flow.MutableSharedFlow
import org.koin.core.module.Module
import org.koin.dsl.module

// Koin declarations shared by all platforms: event flow, view models and commands.
fun commonModule(): Module = module {
    // Shared event flow with room for one buffered emission
    single { MutableSharedFlow<Any>(extraBufferCapacity = 1) }

    // The flag is resolved by type alone, so this singleton takes whichever Boolean definition the
    // graph holds, and Koin throws at first use if there is none.
    single { TopAppBarStateHolder(get<Boolean>()) }

    // Factory scope gives every injection a new LoginViewModel, while the commands it receives
    // below are singletons shared across those instances.
    factory {
        val manager = get<OneMobileLoginManager>()
        val settingsManager = get<SettingsManagerInterface>()
        val cancelSyncCommand = get<CancelSyncCommandInterface>()
        val acceptAgreementsCommand = get<AcceptAgreementsCommandInterface>()
        val validateMfaCommand = get<ValidateMFACommandInterface>()
        val openEBuilderWebsiteCommand = get<OpenEBuilderWebsiteCommandInterface>()
        val fetchWorkflowTypesToStartCommand = get<FetchWorkflowTypesToStartCommandInterface>()
        val appChooserRepository = get<AppChooserRepositoryInterface>()
        val globalDataRepository = get<GlobalDataRepositoryInterface>()
        val credentialsService = get<CredentialsServiceInterface>()
        val connectivityUtil = get<ConnectivityUtil>()
        val loginCommand = get<LoginCommandInterface>()
        val syncCompleteCommand = get<SyncCompleteCommandInterface>()
        val analytics = get<AnalyticsInterface>()
        val offlineMapDownloadCommand = get<OfflineMapDownloadCommandInterface>()
        // Arguments are positional and do not follow the order they were resolved in: loginCommand
        // goes third. Keep this list in step with the constructor, because a swap between two
        // parameters of the same type would still compile.
        LoginViewModel(
            manager, settingsManager, loginCommand, cancelSyncCommand, acceptAgreementsCommand,
            validateMfaCommand, openEBuilderWebsiteCommand, fetchWorkflowTypesToStartCommand,
            appChooserRepository, globalDataRepository, credentialsService, connectivityUtil,
            syncCompleteCommand, analytics, offlineMapDownloadCommand
        )
    }

    // Factory scope gives each screen its own SettingsViewModel, so no state carries over between
    // instances.
    factory {
        SettingsViewModel(
            get<SettingsManagerInterface>(),
            get<GlobalDataRepositoryInterface>(),
            get<AppChooserRepositoryInterface>(),
            get<CredentialsServiceInterface>(),
            get<UnityLocationManagerInterface>(),
            get<SyncInterface>(),
            get<WelvavexConnectRepositoryInterface>(),
            get<ConnectivityUtil>()
        )
    }

    // Factory scope gives each injection a new instance, but OneMobileLoginManager is the same one
    // LoginViewModel receives.
    factory {
        AppChooserViewModel(
            get<AppChooserRepositoryInterface>(),
            get<CredentialsServiceInterface>(),
            get<OneMobileLoginManager>()
        )
    }

    // Singleton, so every LoginViewModel instance shares one LoginCommand and any state it holds.
    single<LoginCommandInterface> {
        LoginCommand(
            get<GlobalDataRepositoryInterface>(),
            get<EbLoginManagerInterface>(),
            get<CwLoginManagerInterface>(),
            get<UnityLoginManagerInterface>(),
            get<SyncInterface>(),
            get<PrefUtilsInterface>(),
            get<OneMobileLoginManager>(),
            get<AuthCredentialsManagerInterface>()
        )
    }

    // This depends on the download command declared below. Koin resolves definitions lazily, so
    // their order within the module does not matter.
    single<SyncCompleteCommandInterface> {
        SyncCompleteCommand(
            get<GlobalDataRepositoryInterface>(),
            get<DownloadMapDataCommandInterface>(),
            get<ConnectDataRepositoryInterface>()
        )
    }

    // Singleton, so SyncCompleteCommand and any other consumer share this one instance.
    single<DownloadMapDataCommandInterface> {
        DownloadMapDataCommand(
            get<CredentialsServiceInterface>(),
            get<EBuilderMapRepositoryInterface>(),
            get<SyncInterface>()
        )
    }
}
