package com.welvavex.kmp.compose.ui.content.syncsummary

import com.welvavex.data.GlobalState
import com.welvavex.data.repository.SessionDatabases
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncState
import com.welvavex.data.sync.common.SyncStatus
import com.welvavex.kmp.compose.ProgramRule
import com.welvavex.kmp.compose.ui.commands.CancelSyncCommandInterface
import com.welvavex.kmp.compose.ui.commands.SyncCompleteCommandInterface
import com.welvavex.kmp.compose.ui.content.SyncEventListeners
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.compose.ui.content.SyncProgressState
import com.welvavex.kmp.compose.ui.content.SyncSnackbarState
import com.welvavex.kmp.compose.ui.content.login.LoginUIState
import com.welvavex.presenter.settings.SettingsManagerInterface
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Rule
import org.junit.Test
import java.util.Collections
import kotlin.concurrent.thread
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/**
 * Sync control as a signed-in user meets it: a sync started again shows its progress and ends complete with
 * the records on the device, a running sync is cancelled through the cancel command, a failed sync is
 * reported, and the sync-complete command leads on to the app chooser (with the maps of the construction
 * back end downloaded first). The screens hear the sync through [SyncEventListeners], as they register.
 */
class SyncSummaryJobTest {
    @get:Rule
    val program = ProgramRule()

    /** What a screen registered with [SyncEventListeners] is told. */
    private val screen = object : SyncProgressListenerInterface {
        val progress: MutableList<SyncProgressState> = Collections.synchronizedList(mutableListOf())
        val snackbars: MutableList<SyncSnackbarState> = Collections.synchronizedList(mutableListOf())
        val statuses: MutableList<SyncStatus> = Collections.synchronizedList(mutableListOf())

        override fun updateSyncProgressView(syncProgressViewState: SyncProgressState?, syncSnackbarState: SyncSnackbarState?, syncStatus: SyncStatus?) {
            syncProgressViewState?.let(progress::add)
            syncSnackbarState?.let(snackbars::add)
            syncStatus?.let(statuses::add)
        }

        override fun clearSyncProgressStates(syncProgressState: SyncProgressState) = Unit

        fun forget() {
            progress.clear(); snackbars.clear(); statuses.clear()
        }
    }

    @After
    fun tearDown() {
        SyncEventListeners.unregisterListener(screen)
        GlobalState.reset()
    }

    private suspend fun status(expected: SyncStatus) =
        withTimeout(30_000) { program.get<SyncState>().syncStatus.first { it == expected } }

    private suspend fun heard(expected: SyncStatus) = withTimeout(10_000) { while (expected !in screen.statuses) delay(20) }

    private fun signedIn(organisation: String, user: String) = runBlocking {
        program.signIn(organisation, user, user)
        SyncEventListeners.registerListener(screen)
        delay(300) // the listeners hear the sync events (and the last ones of the sign-in's sync)
        screen.forget()
    }

    private suspend fun syncComplete(): List<String> {
        val routes = Collections.synchronizedList(mutableListOf<String>())
        program.get<SyncCompleteCommandInterface>().execute(LoginUIState()) { routes += it }.collect()
        return routes
    }

    @Test
    fun syncAgainCancelFailureAndSyncComplete() = runBlocking {
        signedIn("metro-water", "planner")
        val sync = program.get<SyncInterface>()
        val work = SessionDatabases().work

        // A screen that leaves as the sync ends (the login, on the UI thread) is told first: the screens after it
        // hear that end too, and the syncs after it.
        val leaving = object : SyncProgressListenerInterface {
            override fun updateSyncProgressView(syncProgressViewState: SyncProgressState?, syncSnackbarState: SyncSnackbarState?, syncStatus: SyncStatus?) {
                if (syncStatus == SyncStatus.COMPLETE) thread { SyncEventListeners.unregisterListener(this) }.join()
            }
            override fun clearSyncProgressStates(syncProgressState: SyncProgressState) = Unit
        }
        SyncEventListeners.unregisterListener(screen)
        SyncEventListeners.registerListener(leaving)
        SyncEventListeners.registerListener(screen)

        // Sync again: the work orders come back to the device, with the progress shown and then hidden.
        work.domainItemQueries.deleteAll()
        sync.manualSync()
        status(SyncStatus.COMPLETE)
        heard(SyncStatus.COMPLETE)
        assertEquals(3, work.domainItemQueries.findByAppId("APP-WO").executeAsList().size)
        assertTrue(screen.progress.any { it.showProgressDialog && it.message.isNotEmpty() }, "${screen.progress}")
        assertEquals(false, screen.progress.last().showProgressDialog)

        // Cancel a (slow) configuration sync.
        program.standIns.platform.configurationDelayMillis = 20_000
        sync.configSyncForMaintain()
        assertEquals(SyncStatus.INPROGRESS, program.get<SyncState>().syncStatus.value)
        program.get<CancelSyncCommandInterface>().execute(SyncProgressState()).collect()
        status(SyncStatus.CANCELLED)
        heard(SyncStatus.CANCELLED)
        assertEquals(false, screen.progress.last().showProgressDialog)
        program.standIns.platform.configurationDelayMillis = 0

        // A sync that fails (the back end is gone) is reported.
        program.standIns.cityworks.stop()
        sync.manualSync()
        status(SyncStatus.FAILED)
        heard(SyncStatus.FAILED)
        assertEquals(SyncSnackbarState(showSnackBar = true, snackBarMessage = text(SharedRes.strings.failed_to_sync)), screen.snackbars.last())

        // Sync complete leads on to the app chooser.
        assertEquals(listOf("/app-chooser"), syncComplete())
    }

    @Test
    fun syncCompleteOfTheConstructionBackEndDownloadsTheMapsFirst() = runBlocking {
        signedIn("harbor-construct", "demo")
        program.get<SettingsManagerInterface>().setSecureWebmapPromptOnInitialLogin(false)
        val config = SessionDatabases().config
        config.application_WebMapConfigQueries.deleteAll()

        assertEquals(listOf("/app-chooser"), syncComplete())
        val maps = config.application_WebMapConfigQueries.selectAll().executeAsList()
        assertEquals(setOf("P-100", "P-200", "P-300"), maps.filter { it.webmapid == "web-map-1" }.map { it.appId }.toSet())
    }
}
