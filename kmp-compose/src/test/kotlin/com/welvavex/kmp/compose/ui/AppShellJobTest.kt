package com.welvavex.kmp.compose.ui

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.welvavex.data.GlobalState
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncProgress
import com.welvavex.data.sync.common.SyncState
import com.welvavex.data.sync.common.SyncStatus
import com.welvavex.kmp.compose.ProgramRule
import com.welvavex.kmp.compose.ui.content.login.NavigationEvent
import com.welvavex.kmp.compose.ui.content.login.NavigationListener
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ProductArea
import com.welvavex.kmp.core.analytics.ProductFeature
import com.welvavex.kmp.core.analytics.ScreenName
import com.welvavex.kmp.core.analytics.SubFeature
import com.welvavex.kmp.oauth.OAuthEvents
import com.welvavex.kmp.oauth.OAuthProgress
import com.welvavex.presenter.login.OrganisationManager
import com.welvavex.presenter.login.UnityLoginManagerInterface
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.koin.dsl.module
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/**
 * The shell around the screens (MainView): navigation between its routes and back, the screen views sent to
 * kmp-core's analytics, the dialog of an expired session that leads back to the login, and the auto-sync guard.
 */
class AppShellJobTest {
    @get:Rule
    val program = ProgramRule()
    private val compose = program.compose

    /** kmp-core's analytics as MainView and the login reach it, recording what they send. */
    private class RecordingAnalytics : AnalyticsInterface {
        val screens = CopyOnWriteArrayList<ScreenName>()
        override fun initializeAnalytics(configuration: Map<String, String>) = Unit
        override fun identifyUser(properties: Map<String, Any?>) = Unit
        override fun screenView(screen: ScreenName, properties: Map<String, Any?>) { screens += screen }
        override fun trackEvent(area: ProductArea, feature: ProductFeature, subfeature: SubFeature, properties: Map<String, Any?>) = Unit
        override fun stopAnalytics() = Unit
    }

    @Test
    fun theShellNavigatesGoesBackReportsScreenViewsAndLeadsAnExpiredSessionBackToTheLogin() {
        val analytics = RecordingAnalytics()
        program.koin.loadModules(listOf(module { single<AnalyticsInterface> { analytics } }), allowOverride = true)
        program.show()
        compose.waitUntil(20_000) { compose.onAllNodesWithTag("orgField").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(ScreenName.Login in analytics.screens)

        // A route sent to the shell opens its screen; its back button returns to the screen before.
        runBlocking { NavigationListener.navigationFlow.emit(NavigationEvent.NavigateEvent("/modus-button")) }
        compose.waitUntil(10_000) { compose.onAllNodesWithTag("screenWrapperTitle_Modus Buttons").fetchSemanticsNodes().isNotEmpty() }
        val loginViews = analytics.screens.count { it == ScreenName.Login }
        compose.onAllNodesWithContentDescription("Back").onFirst().performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithTag("screenWrapperTitle_Modus Buttons").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithTag("orgField").assertExists()
        assertTrue(analytics.screens.count { it == ScreenName.Login } > loginViews)

        // Signed in and on another screen, a token that can no longer be refreshed makes the shell ask to sign in
        // again; its Logout ends the session and leads back to the login.
        signInWithoutSync()
        runBlocking { NavigationListener.navigationFlow.emit(NavigationEvent.NavigateEvent("/modus-button")) }
        compose.waitUntil(10_000) { compose.onAllNodesWithTag("screenWrapperTitle_Modus Buttons").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(GlobalState.loggedIn)
        runBlocking { OAuthProgress.emitOAuthEvent(OAuthEvents.RefreshTokenFailed) }
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text(SharedRes.strings.failed_to_refresh_token_title)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(text(SharedRes.strings.logout)).performClick()
        compose.waitUntil(20_000) {
            !GlobalState.loggedIn && compose.onAllNodesWithTag("screenWrapperTitle_Modus Buttons").fetchSemanticsNodes().isEmpty() &&
                (compose.onAllNodesWithTag("orgField").fetchSemanticsNodes() + compose.onAllNodesWithTag("username").fetchSemanticsNodes()).isNotEmpty()
        }
        assertTrue(compose.onAllNodesWithText(text(SharedRes.strings.failed_to_refresh_token_title)).fetchSemanticsNodes().isEmpty())
    }

    /**
     * Signs the Metro Water planner in through the program's login managers, without the sync after it: a sync
     * ending while the login shows opens the app, whose map needs a display.
     */
    private fun signInWithoutSync() = runBlocking {
        requireNotNull(OrganisationManager().retrieveOrganisation("metro-water").first)
        requireNotNull(program.get<UnityLoginManagerInterface>().login("planner", "planner", "Metro Water Utility"))
    }

    @Test
    fun aRunningSyncIsCancelledOnlyOffTheWhitelistedScreensWhileSignedIn() {
        val cancels = AtomicInteger()
        val syncManager = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SyncInterface::class.java)) { _, method, _ ->
            if (method.name == "cancelSync") cancels.incrementAndGet()
            null
        } as SyncInterface
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        fun cancelledOn(route: String, status: SyncStatus = SyncStatus.INPROGRESS): Boolean {
            val before = cancels.get()
            cancelAutoSyncIfNotWhitelisted(scope, status, route, syncManager)
            // The check runs in a coroutine of its own: it has ended once the scope has no child left.
            runBlocking { scope.coroutineContext.job.children.forEach { it.join() } }
            return cancels.get() > before
        }
        val loggedIn = GlobalState.loggedIn
        try {
            GlobalState.loggedIn = true
            assertTrue(cancelledOn("/attachments"))
            assertTrue(cancelledOn("/domain-item"))
            // Whitelisted patterns hold with their path parameters and with any query.
            assertFalse(cancelledOn("/module_detail/true"))
            assertFalse(cancelledOn("/project-details?PROJECT_ID=P-100&SHOULD_SYNC=true"))
            assertFalse(cancelledOn("/map-view/42"))
            // Only a sync in progress is cancelled.
            assertFalse(cancelledOn("/attachments", SyncStatus.COMPLETE))
            GlobalState.loggedIn = false
            assertFalse(cancelledOn("/attachments"))
        } finally {
            GlobalState.loggedIn = loggedIn
            scope.cancel()
        }

        // Signed in, a started auto sync runs at once. The record screen (not whitelisted) stops it and MainView
        // the sync it has running; back on a whitelisted screen, the record screen starts it again and it runs.
        program.signIn("metro-water", "planner", "planner")
        val sync = program.get<SyncInterface>()
        val status = program.get<SyncState>().syncStatus
        val silentEnds = CopyOnWriteArrayList<SyncStatus>()
        val events = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        events.launch(start = CoroutineStart.UNDISPATCHED) {
            SyncProgress.syncEventFlow.collect { if (it.isRunSilently && it.status != SyncStatus.INPROGRESS) silentEnds += it.status }
        }
        fun awaitSilentEnds(count: Int) {
            val end = System.currentTimeMillis() + 20_000
            while (silentEnds.size < count) {
                check(System.currentTimeMillis() < end) { "no auto sync ran" }
                Thread.sleep(50)
            }
        }
        try {
            sync.startAutoSync()
            awaitSilentEnds(1)
            sync.cancelAutoSync()
            cancelAutoSyncIfNotWhitelisted(events, status.value, "/domain-item", sync)
            cancelAutoSyncIfNotWhitelisted(events, status.value, "/module_detail/true", sync)
            sync.startAutoSync()
            awaitSilentEnds(2)
            assertEquals(SyncStatus.COMPLETE, silentEnds[1])
        } finally {
            sync.cancelAutoSync()
            sync.cancelSync()
            events.cancel()
        }
    }
}
