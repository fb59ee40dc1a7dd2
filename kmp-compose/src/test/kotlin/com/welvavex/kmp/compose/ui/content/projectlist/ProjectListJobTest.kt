package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.welvavex.data.GlobalState
import com.welvavex.data.repository.appchooser.AppChooserRepositoryInterface
import com.welvavex.data.repository.SessionDatabases
import com.welvavex.data.sync.common.SyncState
import com.welvavex.data.sync.common.SyncStatus
import com.welvavex.kmp.compose.ProgramRule
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserUIState
import com.welvavex.kmp.compose.ui.content.projectDetails.ProjectAction
import com.welvavex.kmp.compose.ui.content.projectDetails.ProjectDetailsViewEvent
import com.welvavex.kmp.compose.ui.content.projectDetails.ProjectDetailsViewModel
import com.welvavex.kmp.compose.ui.content.projectDetails.ProjectDetailsViewState
import com.welvavex.kmp.compose.ui.screens.AttributeListItem
import com.welvavex.kmp.compose.ui.screens.ProjectListScreen
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.unity.api.model.ApplicationDetailsSyncStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Rule
import org.junit.Test
import moe.tlaster.precompose.PreComposeApp
import org.koin.core.parameter.parametersOf
import java.util.Collections
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/**
 * The project list of the construction back end (harbor-construct, demo/demo: projects P-100, P-200, P-300)
 * through its view model from the Koin graph of `main`: the in-court filter, sort, status filter and search;
 * a project downloaded again for offline use; a project opened with its offline maps and workflow types; the
 * list's screen opening a project; and the project details.
 */
class ProjectListJobTest {
    @get:Rule
    val program = ProgramRule()
    private val scope = CoroutineScope(Dispatchers.Default)

    @After
    fun tearDown() {
        scope.cancel()
        GlobalState.reset()
    }

    private fun signedIn(): String {
        val userId = program.signIn("harbor-construct", "demo", "demo")
        runBlocking { withTimeout(30_000) { program.get<SyncState>().syncStatus.first { it != SyncStatus.INPROGRESS } } }
        return userId
    }

    private suspend fun <T> Flow<T>.await(what: String, condition: (T) -> Boolean): T =
        withTimeout(20_000) { first(condition) }.also { assertTrue(condition(it), what) }

    private val AppChooserUIState.titles get() = appsList.map { it.title }

    private fun <E> Flow<E>.recorded(): MutableList<E> = Collections.synchronizedList(mutableListOf<E>()).also { events ->
        scope.launch(start = CoroutineStart.UNDISPATCHED) { collect { events += it } }
    }

    @Test
    fun sortFilterSearchDownloadAndOpenAProject() = runBlocking {
        signedIn()
        val list = program.get<ProjectListViewModel>()
        val events = list.uiEventFlow.recorded()
        val projects = list.uiState

        // The in-court filter is on at first: only the project with workflows waiting on the user.
        projects.await("the project in the user's court") { it.titles == listOf("North Bridge Rehabilitation") }
        list.onSortEvent(FilterSortEvent.ToggleInCourtFilter(false))
        projects.await("every project") { it.titles.size == 3 }

        // Sort by name, ascending.
        list.onSortEvent(FilterSortEvent.SelectSort(SortField.Name))
        list.uiFilterSortState.await("name chosen") { it.sortField == SortField.Name }
        list.onSortEvent(FilterSortEvent.ChangeSortDirection(SortDirection.Ascending))
        list.uiFilterSortState.await("ascending chosen") { it.sortDirection == SortDirection.Ascending }
        list.onSortEvent(FilterSortEvent.ApplyFilter)
        projects.await("sorted by name") { it.titles == listOf("City Hall Roof", "Harbor Pump Station", "North Bridge Rehabilitation") }

        // Filter out the closed projects.
        val closed = list.uiFilterSortState.value.statusList.keys.single { it.description == "Closed" }
        list.onSortEvent(FilterSortEvent.SelectStatus(closed))
        list.uiFilterSortState.await("closed unchecked") { it.statusList[closed] == false }
        list.onSortEvent(FilterSortEvent.ApplyFilter)
        projects.await("the active projects") { it.titles == listOf("Harbor Pump Station", "North Bridge Rehabilitation") }

        // Search.
        list.emitAppChooserEvents(AppChooserEvent.SearchChanged(" PUMP "))
        assertEquals(listOf("Harbor Pump Station"), projects.value.titles)
        list.emitAppChooserEvents(AppChooserEvent.SearchChanged(""))

        // Download for offline use: the project's workflows come back to the device.
        val work = SessionDatabases().work
        work.domainItemQueries.deleteByAppId("P-100")
        val bridge = projects.value.appsList.single { it.appId == "P-100" }
        list.emitAppChooserEvents(AppChooserEvent.SyncProjectEvent(bridge))
        withTimeout(20_000) { while (work.domainItemQueries.findByAppId("P-100").executeAsList().size < 2) delay(50) }
        assertEquals(listOf("RFI-0001", "RFI-0002"), work.domainItemQueries.findByAppId("P-100").executeAsList().mapNotNull { it.id }.sorted())
        projects.await("the project synced") { it.unfilteredProjects.single { p -> p.appId == "P-100" }.syncStatus == ApplicationDetailsSyncStatus.SYNCED }

        // Open a project: its offline maps are downloaded and its workflow types fetched.
        val config = SessionDatabases().config
        assertTrue(config.application_WebMapConfigQueries.findByAppId("P-200").executeAsList().isEmpty())
        val pump = projects.value.appsList.single { it.appId == "P-200" }
        list.emitAppChooserEvents(AppChooserEvent.AppSelectEvent(pump))
        withTimeout(20_000) { while (events.none { it is AppChooserEvent.AppSelectEvent }) delay(50) }
        assertEquals(listOf("web-map-1"), config.application_WebMapConfigQueries.findByAppId("P-200").executeAsList().map { it.webmapid })
        assertEquals("P-200", program.get<CredentialsServiceInterface>().projectId)
        assertTrue(config.applicationQueries.findById("P-200").executeAsOne().lastOpened != null)
        list.close()
    }

    @Test
    fun straightAfterSignInTheListOffersLogout() = runBlocking {
        // The program starts signed out with no project chosen; after sign-in the login forwards to the list.
        program.get<CredentialsServiceInterface>().logout()
        signedIn()
        val routes = Collections.synchronizedList(mutableListOf<String>())
        program.show { ModusTheme { PreComposeApp { ProjectListScreen.Content(onNavigate = { routes += it }) } } }
        val compose = program.compose
        compose.waitUntil(20_000) { compose.onAllNodes(hasTestTag("logoutButton")).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(compose.onAllNodes(hasTestTag("closeButton")).fetchSemanticsNodes().isEmpty())
        compose.onNode(hasTestTag("logoutButton")).performClick()
        compose.waitUntil(20_000) { routes.isNotEmpty() }
        assertEquals(listOf("/login"), routes)
    }

    @Test
    fun theScreenOpensAProjectAndTheDetailsShowIt() = runBlocking {
        val userId = signedIn()
        // The project list screen as MainView's "/projects-list" route shows it (Koin's composition locals
        // default to the first Koin of the test JVM, so this test's Koin is handed in).
        val routes = Collections.synchronizedList(mutableListOf<String>())
        program.show { ModusTheme { PreComposeApp { ProjectListScreen.Content(onNavigate = { routes += it }) } } }
        val compose = program.compose
        compose.waitUntil(20_000) { compose.onAllNodesWithText("North Bridge Rehabilitation").fetchSemanticsNodes().isNotEmpty() }
        // The "All" card counts the workflows in the user's court over every project.
        val inCourt = program.get<AppChooserRepositoryInterface>().getChildApplications(userId, "EB").sumOf { it.badgeCount }
        assertTrue(inCourt > 0)
        compose.waitUntil(20_000) { compose.onAllNodesWithText("$inCourt in my court").fetchSemanticsNodes().isNotEmpty() }
        // The card's lines stand one under another, and a project with no GPX file to hand in has no alert for it.
        val lines = compose.onAllNodes(hasAnyAncestor(hasTestTag("projectListItemTag")) and SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().map { it.boundsInRoot }.sortedBy { it.top }
        assertTrue(lines.size >= 2 && lines.zipWithNext().all { (upper, lower) -> lower.top >= upper.bottom }, "$lines")
        assertTrue(compose.onAllNodesWithText("GPX rover file required").fetchSemanticsNodes().isEmpty())
        compose.onNodeWithText("North Bridge Rehabilitation").performClick()
        compose.waitUntil(20_000) { routes.isNotEmpty() }
        assertTrue(routes.single().startsWith("/module_detail/{isSingleApp}?APP_NAME=North"), "$routes")
        // The card's actions: sync, and ⋮, whose View details opens the project's details.
        val actions = compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasTestTag("projectListItemTag")))
        compose.waitUntil(20_000) { actions.fetchSemanticsNodes().size == 2 }
        actions[1].performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText(ProjectAction.ViewDetails.title).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(ProjectAction.ViewDetails.title).performClick()
        compose.waitUntil(10_000) { routes.size == 2 }
        assertTrue(routes[1].startsWith("/project-details"), "$routes")

        val details = program.koin.get<ProjectDetailsViewModel> { parametersOf("P-300", true) }
        val events = details.uiEventFlow.recorded()

        val state: ProjectDetailsViewState = details.uiState.await("the project's fields") { !it.detailFields.isNullOrEmpty() }
        val fields = state.detailFields!!.filterIsInstance<AttributeListItem>().associate { it.attributeUiState.columnName to it.attributeUiState.value }
        assertEquals("City Hall Roof", fields["title"])
        assertEquals("Closed", fields["statusName"])
        assertEquals(false, state.attributesUiState?.isLoading)

        details.raiseEvent(ProjectDetailsViewEvent.OpenProject)
        withTimeout(20_000) { while (ProjectDetailsViewEvent.OpenProject !in events) delay(50) }
        assertEquals("P-300", program.get<CredentialsServiceInterface>().projectId)
        details.close()
    }
}
