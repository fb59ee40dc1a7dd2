package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.welvavex.data.GlobalState
import com.welvavex.data.repository.SessionDatabases
import com.welvavex.data.repository.domainitem.QueriesRepository
import com.welvavex.data.repository.util.WorkHandler
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncState
import com.welvavex.data.sync.common.SyncStatus
import com.welvavex.data.sync.common.SyncTaskSet
import com.welvavex.kmp.compose.ProgramRule
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.screens.DomainItemScreen
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.login.BackendSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import moe.tlaster.precompose.PreComposeApp
import moe.tlaster.precompose.navigation.NavHost
import moe.tlaster.precompose.navigation.rememberNavigator
import moe.tlaster.precompose.viewmodel.ViewModel
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.koin.core.parameter.parametersOf
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.test.assertEquals

/**
 * The record job on e-Builder (harbor-construct, project P-100): the project's RFIs in the module, under their
 * type and its saved query; an RFI's screen shows the fields e-Builder holds and its back arrow leads back; an
 * answer entered and saved reaches the e-Builder stand-in; one kept as a local draft is sent by the next work sync, which
 * keeps the record's fields and gives it the workflow's status again; a new RFI is started on e-Builder with its values,
 * once, though submitted after an idle pause.
 */
class EbuilderRecordJobTest {
    @get:Rule
    val program = ProgramRule()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val viewModels = mutableListOf<ViewModel>()
    private val compose get() = program.compose

    @Before
    fun noModuleChosenYet() {
        GlobalState.currentClassificationId = null
        QueriesRepository.setSelectedQueryId(-1, null)
    }

    @After
    fun leaveTheScreens() {
        viewModels.forEach { it.clear() }
        scope.cancel()
    }

    @Test
    fun anRfiIsOpenedEditedSavedAndSent() {
        val userId = program.signIn("harbor-construct", "demo", "demo")
        program.openProject("P-100")

        // The module: the RFI type lists the project's two RFIs; its saved query those that e-Builder's search finds.
        val module = program.koin.get<ModuleViewModel> { parametersOf(null, false) }.also { viewModels += it; it.initDisposableEffect() }
        compose.waitUntil(20_000) { module.uiState.value.activityTypes.any { it.classificationId == "CLS-RFI" } }
        module.raiseEvent(ModuleViewEvents.ActivityTypeSelectedEvent(module.uiState.value.activityTypes.first { it.classificationId == "CLS-RFI" }))
        compose.waitUntil(20_000) { module.listUiState.value.domainItemList.size == 2 && GlobalState.currentClassificationId == "CLS-RFI" }
        module.raiseEvent(ModuleViewEvents.QueryChipClickEvent)
        compose.waitUntil(10_000) { module.queriesUiState.value.queryStateList.any { it.title == "Drainage RFIs" } }
        val drainage = module.queriesUiState.value.queryStateList.first { it.title == "Drainage RFIs" }
        assertEquals("1", drainage.count)
        module.raiseEvent(ModuleViewEvents.OnApplySavedQueryEvent(drainage))
        compose.waitUntil(10_000) { module.listUiState.value.domainItemList.singleOrNull()?.title?.endsWith("Deck drainage outlets") == true }
        module.raiseEvent(ModuleViewEvents.ResetToDefaultQueryEvent)
        compose.waitUntil(10_000) { module.listUiState.value.domainItemList.size == 2 }
        val rfi = module.listUiState.value.domainItemList.first { it.title.endsWith("Bearing type at pier 2") }.domainItemId
        // The drainage RFI's "Related request" field lists the RFI it links to (e-Builder's process lookup), by its subject.
        val deck = module.listUiState.value.domainItemList.first { it.title.endsWith("Deck drainage outlets") }.domainItemId
        val linking = program.koin.get<DomainItemViewModel> { parametersOf(false, deck, null, null) }.also { viewModels += it }
        scope.launch { linking.domainItemUiState.collect {} }
        fun related() = linking.domainItemUiState.value.attributes.domainItemAttributes?.get("related")?.relatedDomainItems.orEmpty()
        compose.waitUntil(20_000) { related().isNotEmpty() }
        assertEquals(listOf("Bearing type at pier 2"), related().flatMap { it.domainItemList }.map { it.title })

        // The RFI's screen as MainView's route shows it: the question e-Builder holds, and the back arrow leads back.
        val opened = AtomicBoolean(false)
        program.show {
            ModusTheme {
                PreComposeApp {
                    val navigator = rememberNavigator()
                    NavHost(navigator = navigator, initialRoute = "/module") {
                        scene("/module") {
                            Text("RFIs of P-100")
                            LaunchedEffect(Unit) { if (!opened.getAndSet(true)) navigator.navigate("/domain-item") }
                        }
                        scene("/domain-item") { DomainItemScreen.DomainItemContent(isCreate = false, internalId = rfi, navigator = navigator) }
                    }
                }
            }
        }
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Please confirm Bearing type at pier 2.").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("RFIs of P-100").fetchSemanticsNodes().isNotEmpty() }

        // An answer entered and saved (the form's Save): e-Builder has it after the next work sync, and the device
        // keeps the record's other fields.
        val form = program.koin.get<DomainItemViewModel> { parametersOf(false, rfi, null, null) }.also { viewModels += it }
        scope.launch { form.domainItemUiState.collect {} }
        compose.waitUntil(20_000) { form.domainItemUiState.value.attributes.domainItemAttributes?.get("answer") != null }
        form.updateField("answer", "Elastomeric bearings, as drawn.")
        compose.waitUntil(5_000) { form.domainItemUiState.value.attributes.domainItemAttributes?.get("answer")?.value == "Elastomeric bearings, as drawn." }
        form.raiseEvent(DomainItemEvents.OnSaveDomainItemEvent())
        val work = SessionDatabases().work
        fun stored() = work.domainItemQueries.findByInternalId(rfi).executeAsOne()
        compose.waitUntil(20_000) { stored().values_json.orEmpty().contains("Elastomeric bearings") }
        compose.waitUntil(20_000) { program.get<WorkHandler>().operations.value.isEmpty() }
        runBlocking { program.get<SyncInterface>().performSync(userId, isInitialSync = false, syncTaskSet = SyncTaskSet.WORK) }
        compose.waitUntil(60_000) { program.get<SyncState>().syncStatus.value != SyncStatus.INPROGRESS }

        fun onServer() = runBlocking { requireNotNull(program.get<BackendSession>().ebuilder).workflow.getWorkflowInstanceDetails(userId, "P-100", "RFI-0001") }
            .mainSections.flatMap { it.values }.associate { it.fieldId to it.value }
        assertEquals("Elastomeric bearings, as drawn.", onServer()["answer"])
        assertEquals("SYNCED", stored().sync_status)
        assertEquals(true, stored().values_json.orEmpty().contains("Please confirm Bearing type at pier 2."), stored().values_json)

        // Edited again and left as a local draft (the unsaved-changes dialog's "Keep as Local Draft" saves it so, with no
        // work queued): the next work sync sends it, and the record then has the workflow's status, no longer the draft's.
        form.updateField("answer", "Elastomeric bearings, type B.")
        compose.waitUntil(5_000) { form.domainItemUiState.value.attributes.domainItemAttributes?.get("answer")?.value == "Elastomeric bearings, type B." }
        form.raiseEvent(DomainItemEvents.OnSaveAsLocalDraftEvent)
        compose.waitUntil(20_000) { stored().status == "DRAFT" && stored().values_json.orEmpty().contains("type B") }
        fun listed() = module.listUiState.value.domainItemList.firstOrNull { it.domainItemId == rfi }
        compose.waitUntil(10_000) { listed()?.isDraft == true }
        // (the upload sync that the first save scheduled may be running: the draft then goes with the sync after it)
        compose.waitUntil(60_000) {
            runBlocking { program.get<SyncInterface>().performSync(userId, isInitialSync = false, syncTaskSet = SyncTaskSet.WORK) }
            stored().sync_status == "SYNCED"
        }

        assertEquals("Elastomeric bearings, type B.", onServer()["answer"])
        assertEquals("ACTIVE" to "ACTIVE", stored().status to stored().domainitemstatus_id)
        compose.waitUntil(10_000) { listed()?.isDraft == false }

        // A new RFI ("+" offers the type): e-Builder starts its workflow with the values entered.
        assertEquals(true, module.uiState.value.activityTypesToStart.any { it.classificationId == "CLS-RFI" })
        val navModel = program.get<CreateDomainItemHelperInterface>().getCreateDomainItemParams("WT-RFI", null)
        val created = program.koin.get<DomainItemViewModel> { parametersOf(true, null, navModel, null) }.also { viewModels += it }
        scope.launch { created.domainItemUiState.collect {} }
        fun createdField(column: String) = created.domainItemUiState.value.attributes.domainItemAttributes?.get(column)
        compose.waitUntil(20_000) { createdField("question") != null }
        created.updateField("subject", "Joint sealant type")
        created.updateField("question", "Which sealant is approved for the deck joints?")
        compose.waitUntil(5_000) { createdField("subject")?.value != null && createdField("question")?.value != null }
        Thread.sleep(50_000) // submitted after an idle pause of e-Builder's connection
        created.raiseEvent(DomainItemEvents.OnSaveDomainItemEvent())
        compose.waitUntil(20_000) { work.domainItemQueries.findByInternalId(created.domainItemId).executeAsOneOrNull()?.id != null }
        compose.waitUntil(20_000) { program.get<WorkHandler>().operations.value.isEmpty() }
        val newId = requireNotNull(work.domainItemQueries.findByInternalId(created.domainItemId).executeAsOne().id)
        val started = runBlocking { requireNotNull(program.get<BackendSession>().ebuilder).workflow.getWorkflowInstanceDetails(userId, "P-100", newId) }
            .mainSections.flatMap { it.values }.associate { it.fieldId to it.value }
        assertEquals("Joint sealant type", started["subject"])
        assertEquals("Which sealant is approved for the deck joints?", started["question"])
        // one workflow for the one Submit (beside the two RFIs already there)
        assertEquals(3, runBlocking { requireNotNull(program.get<BackendSession>().ebuilder).workflow.getWorkflows(userId, "P-100", "", "", 1, 200, "") }.size)
    }

    /**
     * The work sync on its own: a record edited on the device whose save reached no work queue (offline) is saved on
     * e-Builder in its step; a workflow whose question was reworded on e-Builder (in the same step) is read again in full.
     */
    @Test
    fun theWorkSyncSavesAnEditedRfiAndReadsAgainOneEditedOnEbuilder() {
        val userId = program.signIn("harbor-construct", "demo", "demo")
        val work = SessionDatabases().work
        fun row(id: String) = work.domainItemQueries.findById(id).executeAsList().single()
        val drainage = row("RFI-0002")
        work.domainItemQueries.updateValues(
            drainage.values_json.orEmpty().replace("\"answer\":null", "\"answer\":\"Two outlets per span.\""),
            drainage.geometry, drainage.displayname, System.currentTimeMillis(), drainage.internalid,
        )
        work.domainItemQueries.setSyncStatusToUnsynced(drainage.internalid)
        // On e-Builder, the bearing RFI's question is reworded and saved (its subject, step and status stay).
        val api = requireNotNull(program.get<BackendSession>().ebuilder).workflow
        runBlocking {
            val details = api.getWorkflowInstanceDetails(userId, "P-100", "RFI-0001")
            val reworded = details.copy(
                mainSections = details.mainSections.map { section ->
                    section.copy(values = section.values.map { if (it.fieldId == "question") it.copy(value = "Which bearing type at pier 2?") else it })
                },
                workflowAction = "Save",
            )
            api.submitWorkflow(userId, "P-100", reworded)
        }

        runBlocking { program.get<SyncInterface>().performSync(userId, isInitialSync = false, syncTaskSet = SyncTaskSet.WORK) }
        compose.waitUntil(60_000) { program.get<SyncState>().syncStatus.value != SyncStatus.INPROGRESS }

        val answer = runBlocking { api.getWorkflowInstanceDetails(userId, "P-100", "RFI-0002") }.mainSections.flatMap { it.values }.first { it.fieldId == "answer" }
        assertEquals("Two outlets per span.", answer.value)
        assertEquals(listOf("SYNCED", "SYNCED"), listOf(row("RFI-0001").sync_status, row("RFI-0002").sync_status))
        assertEquals(true, row("RFI-0001").values_json.orEmpty().contains("Which bearing type at pier 2?"), row("RFI-0001").values_json)
        assertEquals(true, row("RFI-0002").values_json.orEmpty().contains("Two outlets per span."), row("RFI-0002").values_json)
    }
}
