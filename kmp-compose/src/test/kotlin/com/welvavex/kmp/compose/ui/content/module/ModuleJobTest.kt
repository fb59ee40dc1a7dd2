package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.GlobalState
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.appchooser.AppChooserRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.DownloadStatus
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.domainitem.QueriesRepository
import com.welvavex.data.repository.domainitem.QueriesRepositoryInterface
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.ProgramRule
import com.welvavex.kmp.compose.ui.commands.FetchWorkflowTypesToStartCommandInterface
import com.welvavex.kmp.compose.ui.content.SyncEventListeners
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.ModuleViewScreens
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.onAllNodesWithText
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.ModuleView
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import moe.tlaster.precompose.PreComposeApp
import kotlinx.coroutines.runBlocking
import moe.tlaster.precompose.viewmodel.ViewModel
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.koin.core.parameter.parametersOf
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

/**
 * The module view after sign-in, through the view model ModuleScreen asks Koin for: the records of the chosen app,
 * its activity types, a saved query, a filter and a sort, a card's quick action, "add activity", and, on the
 * construction back end, the project documents tab.
 */
class ModuleJobTest {
    @get:Rule
    val program = ProgramRule()

    @Before
    fun noModuleChosenYet() {
        GlobalState.currentClassificationId = null
        QueriesRepository.setSelectedQueryId(-1, null)
    }

    private val viewModels = mutableListOf<ViewModel>()

    /** The screens are left (their view models cleared) before the session closes. */
    @After
    fun leaveTheScreens() = viewModels.forEach { (it as? ModuleViewModel)?.let(SyncEventListeners::unregisterListener); it.clear() }

    /** What ModuleScreen asks for: the bottom bar tab it opens on (none from the app chooser), and not all projects; it hears the syncs. */
    private fun moduleViewModel(tab: String? = null): ModuleViewModel =
        program.koin.get<ModuleViewModel> { parametersOf(tab, false) }.also {
            viewModels += it; it.initDisposableEffect(); SyncEventListeners.registerListener(it)
        }

    private fun <T : Any> await(what: String, value: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            value()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun ModuleViewModel.titles() = listUiState.value.domainItemList.map { it.title }

    @Test
    fun theWorkOrdersOfWaterOperationsAreListedQueriedFilteredSortedAndActedOn() = runBlocking {
        program.signIn("metro-water", "planner", "planner")
        val chooser = program.koin.get<AppChooserViewModel>().also { viewModels += it }
        val app = await("the app") { chooser.uiState.value.appsList.firstOrNull { it.title == "Water Operations" } }
        chooser.emitAppChooserEvents(AppChooserEvent.AppSelectEvent(app))
        val module = moduleViewModel()

        // "all activity types" first: the three work orders of the stand-in
        await("the three work orders") { module.titles().takeIf { it.size == 3 } }
        assertFalse(module.uiState.value.isDocumentsSupported, "Cityworks keeps no project documents")
        // a type without a record yet can be started too
        await("hydrant inspections to start") { module.uiState.value.activityTypesToStart.firstOrNull { it.classificationId == "CLS-INSP" } }
        val workOrders = await("the work order type") { module.uiState.value.activityTypes.firstOrNull { it.classificationId == "CLS-WO" } }
        module.raiseEvent(ModuleViewEvents.ActivityTypeSelectedEvent(workOrders))
        await("the work order type chosen") { module.uiState.value.selectedActivityTypeId?.takeIf { it.classificationId == "CLS-WO" } }

        // a draft work order kept on the device: in "All", not in the saved query the server filled
        val type = assertNotNull(program.get<ConfigCacheInterface>().domainItemTypeCache["DIT-WO"])
        program.get<DomainItemRepositoryInterface>().createEmptyDomainItem(null, type, null)
        val draft = await("the draft listed") { module.listUiState.value.domainItemList.firstOrNull { it.isDraft } }
        assertEquals(4, module.titles().size)

        // the work sync fills the saved query with the work orders its search finds on the server
        val queries = program.get<QueriesRepositoryInterface>()
        await("the saved query filled") { queries.getQueriesDisplayItem().firstOrNull { it.title == "Open work orders" && it.count == "3" } }
        module.raiseEvent(ModuleViewEvents.QueryChipClickEvent)
        await("the query list") { module.uiState.value.bottomSheetContent.takeIf { it == BottomSheetContent.QueriesListContent } }
        val openOrders = await("the saved query") { module.queriesUiState.value.queryStateList.firstOrNull { it.title == "Open work orders" } }
        module.raiseEvent(ModuleViewEvents.OnDownloadSavedQueryEvent(openOrders))
        await("the saved query kept downloaded") { queries.getQueriesDisplayItem().firstOrNull { it.title == "Open work orders" && it.downloadStatus == DownloadStatus.DOWNLOADED } }
        module.raiseEvent(ModuleViewEvents.OnApplySavedQueryEvent(openOrders))
        await("the saved query's records") { module.listUiState.value.domainItemList.takeIf { list -> list.size == 3 && list.none { it.isDraft } } }
        assertEquals("Open work orders", module.selectedQueryUiState.value.title)
        module.raiseEvent(ModuleViewEvents.ResetToDefaultQueryEvent)
        await("every record again") { module.titles().takeIf { it.size == 4 } }

        // sort by name, descending
        val byName = module.sortOptionsMapUiState.getValue("CLS-WO").map {
            it.copy(isSelected = it.columnName == ModuleViewModel.SORT_COLUMN_TITLE, isAscending = false)
        }
        val reads = mutableSetOf<Any>()
        Snapshot.observe(readObserver = { reads += it }) { module.sortOptionsMapUiState["CLS-WO"] }
        assertTrue(reads.isNotEmpty(), "the sort chip observes the sort chosen")
        module.raiseEvent(ModuleViewEvents.OnSortAppliedEvent(byName))
        await("sorted by name, descending") {
            module.titles().takeIf { titles -> titles == titles.sortedByDescending { it.lowercase() } && module.uiState.value.bottomSheetContent == BottomSheetContent.None }
        }

        // the filters are the work order form's coded-value fields; only the urgent/high ones ("2") pass
        val filters = module.defaultFilterOptionsMapUiState.getValue("CLS-WO")
        val priority = filters.first { it.columnName == "Priority" }
        assertEquals(FieldType.CODED_VALUE, priority.fieldType)
        assertEquals(listOf("Urgent", "High", "Normal"), priority.subFilterItems.orEmpty().map { it.text })
        val highOnly = filters.map { option ->
            if (option !== priority) option
            else option.copy(subFilterItems = option.subFilterItems.orEmpty().map { it.copy(isChecked = it.id == "2") })
        }
        module.raiseEvent(ModuleViewEvents.OnFilterAppliedEvent(highOnly))
        await("the high priority work order") { module.listUiState.value.domainItemList.singleOrNull() }
        assertEquals("1", module.selectedQueryUiState.value.count)
        module.raiseEvent(ModuleViewEvents.OnFilterAppliedEvent(filters))
        await("the filter lifted") { module.titles().takeIf { it.size == 4 } }

        // the card's "more" actions as configured; "Discard Draft" removes the draft
        val cardActions = module.getQuickActionConfig("CLS-WO").listActions.map { QuickActionItems.getEnumValue(it.action) }
        assertTrue(QuickActionItems.DISCARD_DRAFT in cardActions, "card actions: $cardActions")
        module.raiseEvent(ModuleViewEvents.OnDiscardDraftEvent(draft.domainItemId))
        await("the draft discarded") { module.listUiState.value.domainItemList.takeIf { list -> list.size == 3 && list.none { it.isDraft } } }

        // ⋮ → Duplicate: a draft holding the work order's values, opened on the record screen
        val source = module.listUiState.value.domainItemList.first()
        module.raiseEvent(ModuleViewEvents.OnDuplicate(source.domainItemId, source.title))
        val copy = await("the duplicate") { module.listUiState.value.domainItemList.firstOrNull { it.isDraft } }
        val records = program.get<DomainItemRepositoryInterface>()
        assertEquals(records.getDomainItem(source.domainItemId)?.domainItem?.values_json, records.getDomainItem(copy.domainItemId)?.domainItem?.values_json)

        // "add activity": the button's sheet, then the new record's type to choose
        module.raiseEvent(ModuleViewEvents.FabClickEvent)
        await("the activity types to start") { module.uiState.value.bottomSheetContent.takeIf { it == BottomSheetContent.AddActivitySheetContent } }
        module.raiseEvent(ModuleViewEvents.AddActivityTypeSelectedEvent(workOrders) { null })
        await("the type dialog of the new record") { module.domainItemDialogDelegate.dialogState.value }
        Unit
    }

    @Test
    fun theRfisOfAProjectAndItsDocumentsTabAreShown() = runBlocking {
        val userId = program.signIn("harbor-construct", "demo", "demo")
        // what choosing P-100 on the project list runs
        val projects = program.get<AppChooserRepositoryInterface>()
        val project = await("the project P-100") { runBlocking { projects.getChildApplications(userId, "EB") }.firstOrNull { it.appId == "P-100" } }
        assertTrue(program.get<FetchWorkflowTypesToStartCommandInterface>().execute(project))
        // as the project card's ⋮ → Documents opens it: on the documents tab
        val module = moduleViewModel("/documents-view")

        await("the two RFIs of P-100") { module.titles().takeIf { it.size == 2 } }
        assertTrue(module.uiState.value.isDocumentsSupported)
        assertEquals(ModuleViewScreens.DOCUMENTS.ordinal, module.uiState.value.selectedTabIndex)
        val drawings = await("the project's root folder") { module.documentsUiState.value.folders.firstOrNull { it.name == "Drawings" } }
        module.raiseEvent(ModuleViewEvents.OpenFolder(drawings.id))
        await("the drawing") { module.documentsUiState.value.files.singleOrNull()?.takeIf { module.documentsUiState.value.currentFolderName == "Drawings" } }
        assertEquals(ModuleViewScreens.DOCUMENTS.ordinal, module.uiState.value.selectedTabIndex)
        // New → Gallery: the module view asks for the photos' permission (asked once per process; no other test gives it).
        val map = program.koin.get<MapViewModel> { parametersOf(null, null) }.also { viewModels += it }
        var backs = 0
        program.show {
            ModusTheme { PreComposeApp { ModuleView("P-100", module, map, onNavigateForResult = { Unit }, onBack = { backs++ }) } }
        }
        module.raiseEvent(ModuleViewEvents.DocumentUploadAction(DocumentAddAction.GALLERY))
        program.compose.waitUntil(10_000) { program.compose.onAllNodesWithText(text(SharedRes.strings.gallery_permission_header)).fetchSemanticsNodes().isNotEmpty() }

        // the top bar's back leaves the module once, though the view recomposes (New's sheet opens) before it is left
        module.raiseEvent(ModuleViewEvents.OnBack)
        program.compose.waitUntil(10_000) { backs > 0 }
        module.raiseEvent(ModuleViewEvents.FabClickEvent)
        await("New's sheet") { module.uiState.value.bottomSheetContent as? BottomSheetContent.ActionSheetContent }
        program.compose.waitForIdle()
        assertEquals(1, backs)
    }
}
