package com.welvavex.kmp.compose.ui.content.appchooser

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.welvavex.data.GlobalState
import com.welvavex.data.repository.appchooser.AppChooserRepositoryInterface
import com.welvavex.data.sync.common.SyncState
import com.welvavex.data.sync.common.SyncStatus
import com.welvavex.kmp.compose.ProgramRule
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.OverflowMenuItemId
import com.welvavex.kmp.compose.ui.screens.AppChooserScreen
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import moe.tlaster.precompose.PreComposeApp
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.koin.core.parameter.parametersOf
import java.util.Collections
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/**
 * The app chooser's screen (over its view model from the Koin graph of `main`): straight after sign-in it
 * lists the organisation's apps from the configuration the sign-in synced and choosing one makes it the
 * current app; opened again from a project it closes back, and the construction back end's projects stand
 * under one app that opens the project list.
 */
class AppChooserJobTest {
    @get:Rule
    val program = ProgramRule()
    private val compose = program.compose

    @After
    fun tearDown() = GlobalState.reset()

    /** The sign-in of [ProgramRule.signIn] returns while its sync may still run. */
    private fun signedIn(organisation: String, user: String): String {
        val userId = program.signIn(organisation, user, user)
        runBlocking { withTimeout(30_000) { program.get<SyncState>().syncStatus.first { it != SyncStatus.INPROGRESS } } }
        return userId
    }

    private val routes: MutableList<String> = Collections.synchronizedList(mutableListOf())
    @Volatile private var wentBack = false

    /**
     * The chooser's screen as MainView's "/app-chooser" route shows it.
     */
    private fun showTheChooser() = program.show {
        ModusTheme { PreComposeApp { AppChooserScreen.Content(onBack = { wentBack = true }, onNavigate = { routes += it }) } }
    }

    @Test
    fun choosingAnAppOfTheOrganisationMakesItTheCurrentOne() {
        signedIn("metro-water", "planner")
        showTheChooser()

        compose.waitUntil(20_000) { compose.onAllNodesWithText("Water Operations").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("logoutButton").assertExists()
        compose.onNodeWithText("Water Operations").performClick()

        compose.waitUntil(10_000) { routes.isNotEmpty() }
        assertEquals(listOf("/module_detail/{isSingleApp}"), routes)
        assertEquals("APP-WO", GlobalState.currentApplicationId)
        assertEquals("APP-WO", program.get<CredentialsServiceInterface>().projectId)
        compose.onNodeWithText("Hydrant Inspections").assertExists()

        // In the app, the top bar's switch button opens the chooser (over the module, so Close returns there).
        val module = program.koin.get<ModuleViewModel> { parametersOf(null, false) }
        module.raiseEvent(ModuleViewEvents.OverflowItemClickEvent(OverflowMenuItemId.SWITCH_APP.itemId))
        runBlocking { withTimeout(10_000) { module.navigationTarget.first { it == "/app-chooser" } } }
        // Signed out from the module and in again, the chooser is the one after a login again (its close signs out).
        module.clear()
        runBlocking { module.logout() }
        signedIn("metro-water", "planner")
        program.koin.get<AppChooserViewModel>().also { assertTrue(it.uiState.value.isFromLoginScreen) }.clear()
    }

    @Test
    fun fromAProjectTheChooserListsTheProjectsAppAndCloses() {
        val userId = signedIn("harbor-construct", "demo")
        // A project is open (the project list made it the current one): the chooser comes from the module.
        program.get<CredentialsServiceInterface>().projectId = "P-100"
        GlobalState.currentApplicationId = "P-100"
        showTheChooser()

        val projects = text(SharedRes.strings.projects)
        compose.waitUntil(20_000) { compose.onAllNodesWithText(projects).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("closeButton").performClick()
        compose.waitUntil(10_000) { wentBack }

        compose.onNodeWithText(projects).performClick()
        compose.waitUntil(10_000) { routes.isNotEmpty() }
        assertEquals(listOf("/projects-list"), routes)
        val children = runBlocking { program.get<AppChooserRepositoryInterface>().getChildApplications(userId, "EB") }
        assertEquals(listOf("P-100", "P-200", "P-300"), children.map { it.appId }.sorted())
    }
}
