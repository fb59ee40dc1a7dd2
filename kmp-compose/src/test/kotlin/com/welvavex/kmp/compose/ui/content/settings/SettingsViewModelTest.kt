package com.welvavex.kmp.compose.ui.content.settings

import com.welvavex.data.GlobalState
import com.welvavex.data.repository.DATA_DIR_PROPERTY
import com.welvavex.data.repository.DatabaseFactory
import com.welvavex.di.dataModule
import com.welvavex.kmp.oauth.di.oAuthModule
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.DesktopAnalytics
import com.welvavex.kmp.core.credentials.CredentialsService
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.compose.InMemorySecureStorage
import com.welvavex.presenter.settings.SettingsManagerInterface
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.first as firstMatching
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import kotlin.test.assertEquals

class SettingsViewModelTest {
    @get:Rule
    val folder = TemporaryFolder()


    @After
    fun tearDown() {
        org.koin.mp.KoinPlatformTools.defaultContext().getOrNull()?.get<DatabaseFactory>()?.closeAll()
        stopKoin()
        System.clearProperty(DATA_DIR_PROPERTY)
    }

    @Test
    fun aSyncToggleIsSavedAndShown() = runBlocking {
        // Signed out, as the program starts (another test's sign-in may still stand in this process).
        GlobalState.reset()
        System.setProperty(DATA_DIR_PROPERTY, folder.root.absolutePath)
        val koin = startKoin {
            modules(
                // the sign-in flows; the stored credentials and analytics below stay in memory
                oAuthModule(),
                module {
                    single<CredentialsServiceInterface> { CredentialsService(InMemorySecureStorage()) }
                    single<AnalyticsInterface> { DesktopAnalytics() }
                },
                dataModule,
            )
        }.koin
        val settings = koin.get<SettingsManagerInterface>()
        val viewModel = SettingsViewModel(
            settings, koin.get(), koin.get(), koin.get(), koin.get(), koin.get(), koin.get(), koin.get(),
        )

        viewModel.use {
            viewModel.onSettingsEvent(SettingsEvent.EnableAutoSyncOnWiFiOnlyEvent(true))

            withTimeout(10_000) {
                viewModel.uiState.firstMatching { it.syncSettings.autoSyncOnWiFiOnly }
            }
            assertEquals(true, settings.getAutoSyncOnWiFiOnly().first())
        }
    }
}
