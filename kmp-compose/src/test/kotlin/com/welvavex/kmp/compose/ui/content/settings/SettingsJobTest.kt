package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.welvavex.data.GlobalState
import com.welvavex.data.PrefUtilsInterface
import com.welvavex.data.PreferenceType
import com.welvavex.data.repository.ConnectDataRepositoryInterface
import com.welvavex.data.repository.DATA_DIR_PROPERTY
import com.welvavex.data.repository.DatabaseFactory
import com.welvavex.data.repository.DriverFactory
import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.data.sync.common.SYNC_INTERVAL_PREF
import com.welvavex.data.sync.ebuildersync.EBuilderMapRepositoryInterface
import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import com.welvavex.kmp.compose.DesktopKmpUtil
import com.welvavex.kmp.compose.ProgramRule
import com.welvavex.kmp.compose.data.model.SettingsOptions
import com.welvavex.kmp.compose.programModules
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.map.MapDataSource
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.MapViewPoint
import com.welvavex.kmp.compose.ui.map.DesktopMapViewModel
import com.welvavex.kmp.compose.ui.map.updateMapViewPoint
import com.welvavex.kmp.compose.ui.screens.SettingsScreen
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import moe.tlaster.precompose.PreComposeApp
import moe.tlaster.precompose.viewmodel.viewModelScope
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.oauth.AuthorizationInterface
import com.welvavex.kmp.oauth.authorizationgrant.AuthenticationStatus
import com.welvavex.kmp.oauth.authorizationgrant.RedirectResult
import com.welvavex.kmp.oauth.loginAuthConfig
import com.welvavex.presenter.settings.SettingsManager
import com.welvavex.presenter.settings.SettingsManagerInterface
import com.welvavex.settings.BACKUP_DIRECTORY
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.koin.dsl.module
import unnamed.tokenStoreForMap
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.mapping.view.MapView
import java.io.File
import java.net.HttpURLConnection
import java.net.URI
import java.net.URLDecoder
import java.util.zip.ZipFile
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

/**
 * Settings, as a user changes them on each page of the settings screen (through the screen's view model from
 * the Koin graph of `main`), kept after the program restarts over the same data folder, and put into effect
 * where the program reads them.
 */
class SettingsJobTest {
    @get:Rule
    val program = ProgramRule()

    /** A program starts signed out (another test's sign-in may still stand in this process). */
    @Before
    fun startSignedOut() = GlobalState.reset()

    @After
    fun putBackWhatTheSettingsSteer() {
        System.clearProperty(SettingsManager.PK_TRUST_STORE)
        System.clearProperty(SettingsManager.PK_TRUST_STORE_TYPE)
        GlobalState.welvavexConnectEnabled = false
        GlobalState.reset()
    }

    private suspend fun SettingsViewModel.waitFor(what: String, condition: (SettingsUiState) -> Boolean): SettingsUiState =
        withTimeoutOrNull(15_000) { uiState.first(condition) } ?: throw AssertionError("$what: ${uiState.value}")

    @Test
    fun everyPageKeepsItsChangesAfterARestart() = runBlocking {
        val userId = program.signIn("harbor-construct", "demo", "demo")
        val trustStore = File(System.getProperty("java.home"), "lib/security/cacerts").absolutePath
        val opened = mutableListOf<String>()
        val browser = object : UriHandler { override fun openUri(uri: String) { opened += uri } }

        val settings = program.get<SettingsViewModel>()
        // The account at the top of the main page, and its last sync.
        settings.waitFor("the signed-in account") { it.user.username == "demo" && it.lastSync.isNotEmpty() }
        listOf(
            // receiver and GPS
            SettingsEvent.EnableUseMetricUnitsEvent(false),
            SettingsEvent.SetAntennaHeightEvent(1.75),
            // device
            SettingsEvent.EnableOnScreenKeyboard(true),
            // sync
            SettingsEvent.EnableAutoSyncEvent(false),
            SettingsEvent.EnableAutoSyncOnWiFiOnlyEvent(true),
            SettingsEvent.SyncDownloadIntervalEvent(SettingsOptions.downloadIntervalOptions[2]),
            SettingsEvent.SyncMaxUploadFrequencyEvent(SettingsOptions.maxUploadFrequencyOptions[1]),
            SettingsEvent.SyncRegularIntervalEvent(SettingsOptions.syncOnOpenOptions[1]),
            // media and attachments
            SettingsEvent.TogglePhotoTimestamp(true),
            // network
            SettingsEvent.SslTrustStoreEvent(trustStore),
            SettingsEvent.SslTrustStoreTypeEvent("JKS"),
            // secured web maps
            SettingsEvent.ToggleSecureWebmapPromptOnInitialLogin(false),
            // developer options
            SettingsEvent.SetAutoDownloadAttachmentsEvent(false),
            SettingsEvent.ThemeEvent(Theme.Dark),
            SettingsEvent.SetWelvavexConnectLoginEnableEvent(true),
            SettingsEvent.SetConfigSyncOptionEnableEvent(true),
            SettingsEvent.SetFieldValidationOptionEnableEvent(false),
            SettingsEvent.SetFieldValidationSyncOptionEnableEvent(true),
            SettingsEvent.SetSmartFormsSyncOptionEnableEvent(true),
            // privacy, and support: the logs with the backups of the user's databases
            SettingsEvent.PrivacyPolicyEvent(browser),
            SettingsEvent.SendAppLogsWithBackupsEvent,
        ).forEach(settings::onSettingsEvent)
        settings.waitFor("every page's changes") { it.showsTheChanges(trustStore) && !it.securedWebmapSettings.isPromptOnInitialLogin }
        assertEquals(listOf("https://www.vendor.example/data-privacy-center"), opened)
        val dataFolder = System.getProperty(DATA_DIR_PROPERTY)
        ZipFile(File(dataFolder, "$BACKUP_DIRECTORY/backup.zip")).use { zip ->
            val names = zip.entries().asSequence().map { it.name }.toSet()
            assertTrue("harborconstruct_demo/config.db" in names && "harborconstruct_demo/work.db" in names, "$names")
        }
        settings.close()

        // The program starts again over the same data folder.
        System.clearProperty(SettingsManager.PK_TRUST_STORE)
        val koin = restart()
        val again = koin.get<SettingsViewModel>()
        again.waitFor("the changes after the restart") { it.showsTheChanges(trustStore) }

        // Where the program reads them, they are in effect: trust store, sync interval, and the
        // secured web map prompt of the user (signed in again) that the sync's completion asks for.
        assertEquals(trustStore, System.getProperty(SettingsManager.PK_TRUST_STORE))
        assertEquals("JKS", System.getProperty(SettingsManager.PK_TRUST_STORE_TYPE))
        assertEquals(600, koin.get<PrefUtilsInterface>(named(PreferenceType.GLOBAL)).getIntPref(SYNC_INTERVAL_PREF, 0))
        koin.get<CredentialsServiceInterface>().userId = userId
        assertEquals(false, koin.get<ConnectDataRepositoryInterface>().isSecuredWebmapPromptOnLogin())
        again.close()
    }

    private fun SettingsUiState.showsTheChanges(trustStore: String) =
        !gpsSettings.useMetricUnitsEnabled && gpsSettings.antennaHeight == 1.75 &&
            deviceSettings.useOnScreenKeyboard &&
            !syncSettings.autoSyncEnabled && syncSettings.autoSyncOnWiFiOnly &&
            syncSettings.downloadInterval == SettingsOptions.downloadIntervalOptions[2].label &&
            syncSettings.maxUploadFrequency == SettingsOptions.maxUploadFrequencyOptions[1].label &&
            syncSettings.regularSyncInterval == SettingsOptions.syncOnOpenOptions[1].label &&
            mediaAttachmentsSettings.enablePhotoTimestamp &&
            networkSettings.sslTrustStore == trustStore && networkSettings.sslTrustStoreType == "JKS" &&
            with(developerOptionsSettings) {
                !autoDownloadAttachments && theme == Theme.Dark && enableWelvavexConnectLogin && enableConfigSyncOption &&
                    !enableFieldValidationOption && enableFieldValidationSyncOption && enableSmartFormsSyncOption
            }

    /** Stops the program's Koin graph and starts `main`'s again over the same data folder (a restart). */
    private fun restart(): Koin {
        program.get<DatabaseFactory>().closeAll()
        GlobalState.reset()
        stopKoin()
        return startKoin { modules(programModules(DesktopKmpUtil())) }.koin
    }

    @Test
    fun thePagesBackArrowAndTheLogsWithBackups() {
        program.signIn("metro-water", "planner", "planner")
        GlobalState.currentApplicationId = "APP-HI" // the app chooser's Hydrant Inspections is open
        var left = false
        program.show { ModusTheme { PreComposeApp { SettingsScreen.Content(onBack = { left = true }) } } }
        val compose = program.compose
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Application Logs").fetchSemanticsNodes().isNotEmpty() }
        // The Apps row names the open app.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Hydrant Inspections").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Application Logs").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithTag("settingsSubScreen").fetchSemanticsNodes().isNotEmpty() }
        // Logs with database backups: the dialog says what its button does, which writes the archive.
        compose.onAllNodesWithText(text(SharedRes.strings.settings_app_logs_send_data_action))[1].performClick()
        compose.onNodeWithText("Save Log File").assertExists()
        val zip = File(System.getProperty(DATA_DIR_PROPERTY), "$BACKUP_DIRECTORY/backup.zip")
        assertFalse(zip.exists())
        compose.onNodeWithText(text(SharedRes.strings.settings_app_logs_dialog_open_folder_confirm)).performClick()
        compose.waitUntil(10_000) { zip.isFile }
        // The screen's back arrow goes up to the settings, then leaves them.
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithTag("settingsSubScreen").fetchSemanticsNodes().isEmpty() }
        assertFalse(left)
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitUntil(5_000) { left }
    }

    @Test
    fun theDeviceTablesAreEmptiedOnlyWhenAnotherPlatformServerIsChosen() = runBlocking {
        val platform = UnityApiConfiguration.baseURL
        val manager = program.get<SettingsManagerInterface>()
        // From the login screen: a change, then the settings opened again, with no platform server chosen.
        program.get<SettingsViewModel>().use { first ->
            first.onSettingsEvent(SettingsEvent.EnableUseMetricUnitsEvent(false))
            first.waitFor("the change") { !it.gpsSettings.useMetricUnitsEnabled }
        }
        program.get<SettingsViewModel>().use { second ->
            second.waitFor("the change, on opening again") { !it.gpsSettings.useMetricUnitsEnabled }
            withTimeoutOrNull(2_000) { second.uiState.first { it.developerOptionsSettings.directoryServerUrl != null } }
            assertEquals(false, manager.getUseMetricUnits().first())

            // Another platform server: what the device kept of the one before goes, and the new one is used.
            second.onSettingsEvent(SettingsEvent.DevDirectoryServerUrl("http://127.0.0.1:1/"))
            second.waitFor("the other server") { it.developerOptionsSettings.directoryServerUrl == "http://127.0.0.1:1/" }
            assertEquals(true, manager.getUseMetricUnits().first())
            assertEquals("http://127.0.0.1:1/", UnityApiConfiguration.baseURL)
        }
        UnityApiConfiguration.baseURL = platform
    }

    @Test
    fun theOfflineCacheOfTheDevicesUsersIsClearedFromTheLoginScreen() = runBlocking {
        program.signIn("metro-water", "planner", "planner")
        val koin = restart()
        // Read beside the program (its own connection), so the program's databases stay closed.
        val reader = DatabaseFactory(DriverFactory(System.getProperty(DATA_DIR_PROPERTY)))
        val webMaps = { reader.configDatabase("metro-water", "planner").application_WebMapConfigQueries.selectAll().executeAsList() }
        try {
            assertTrue(webMaps().isNotEmpty())
            // Signed out, the settings show the offline cache page: its "clear workflows and configuration".
            koin.get<SettingsViewModel>().use { settings ->
                settings.onSettingsEvent(SettingsEvent.ClearWorkflowsAndConfigDataEvent)
                withTimeout(10_000) { while (webMaps().isNotEmpty()) delay(50) }
            }
        } finally {
            reader.closeAll()
        }
    }

    @Test
    fun theSecuredWebMapSignInGivesTheMapItsToken() = runBlocking {
        program.signIn("harbor-construct", "demo", "demo")
        // The account's e-Builder maps, as the first sign-in's map step downloads them, keep the web map's sign-in.
        program.get<EBuilderMapRepositoryInterface>().fetchAndStoreMapData()
        // The user's browser: it opens the portal's sign-in page and follows it back to the program.
        program.koin.loadModules(listOf(module { single<AuthorizationInterface> { FollowingBrowser() } }), allowOverride = true)

        // The project's map is shown (as MapScreen loads it), empty before the sign-in: its web map is secured.
        GlobalState.currentApplicationId = "P-100"
        val map = program.koin.get<MapViewModel> { parametersOf(null) } as DesktopMapViewModel
        map.setOrUpdateMapDatasource()
        assertEquals(MapDataSource.DEFAULT_ONLINE, map.uiState.value.selectedWebMapUiState.value?.mapDataSource)
        // Its view, left for the settings with no map to show, keeps its area (as DesktopMapView's dispose does).
        map.saveLastViewPoint(DesktopMapGeometry(MapView().visibleArea))

        val settings = program.get<SettingsViewModel>()
        val webMaps = settings.waitFor("the project's secured web map") { it.securedWebmapSettings.hasSecureWebmapConfig }
            .securedWebmapSettings
        assertEquals("harbor-maps", webMaps.clientId)
        // The login button: its request, then the sign-in.
        settings.onSettingsEvent(SettingsEvent.SecureWebmapLoginRequest(webMaps.clientId, webMaps.oAuthBaseUrl))
        withTimeout(5_000) { while (loginAuthConfig.clientId != webMaps.clientId) delay(20) }
        val response = securedWebmapSetting()

        assertEquals(AuthenticationStatus.SUCCESS, response.status, response.message)
        assertEquals(1, program.standIns.identity.tokenRequests["authorization_code"])
        assertNotNull(program.get<CredentialsServiceInterface>().tokenStoreForMap()?.accessToken)
        // The open map shows the web map it is for.
        withTimeout(10_000) { while (map.platformMapUiState.mapFlow.value?.item?.title != "Project Sites") delay(20) }
        // Back on it, a new view gets the map and then the kept area (DesktopMapView): the project's sites are in view.
        val loaded = map.platformMapUiState.mapFlow.value!!
        val view = MapView().apply { this.map = loaded }
        updateMapViewPoint(MapViewPoint(map.platformMapUiState.lastSavedViewPoint, null, false), mutableStateOf(view))
        assertTrue(GeometryEngine.intersects(view.visibleArea, GeometryEngine.project(loaded.initialViewpoint.targetGeometry, view.spatialReference)))
        map.viewModelScope.cancel()
        GlobalState.currentApplicationId = null
        settings.close()
    }

    /** Opens the authorize URL as a browser does and reads the code from where the server sends it back. */
    private class FollowingBrowser : AuthorizationInterface {
        override suspend fun getAuthorizationCode(baseUrl: String, redirectUri: String): Result<RedirectResult> {
            val connection = URI(baseUrl).toURL().openConnection() as HttpURLConnection
            connection.instanceFollowRedirects = false
            val location = connection.getHeaderField("Location") ?: return Result.failure(Exception("no redirect"))
            val query = URI(location).rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            return query["code"]?.let { Result.success(RedirectResult(it, true)) } ?: Result.failure(Exception("cancelled"))
        }
    }

    @Test
    fun quickTapsOnTheVersionRowEnableTheDeveloperSettingsWhileTheSettingsChange() {
        val uiState = mutableStateOf(SettingsUiState(isUserLoggedIn = true, logLevels = com.welvavex.kmp.util.LogLevel.values()))
        var enabled = false
        val browser = object : UriHandler { override fun openUri(uri: String) {} }
        program.show {
            ModusTheme {
                PreComposeApp {
                    AboutSettingsView(uiState, androidx.compose.material3.windowsizeclass.WindowWidthSizeClass.Expanded, browser) {
                        if (it is SettingsEvent.EnableDevSettingsEvent) enabled = true
                    }
                }
            }
        }
        val compose = program.compose
        // Six quick taps, the view model publishing a new state (here the backup size) after each.
        repeat(6) { tap ->
            compose.onNodeWithText(text(SharedRes.strings.settings_about_version)).performClick()
            uiState.value = uiState.value.copy(backupSize = "$tap KB")
            compose.waitForIdle()
        }
        assertTrue(enabled, "the sixth quick tap enables the developer settings")
    }
}
