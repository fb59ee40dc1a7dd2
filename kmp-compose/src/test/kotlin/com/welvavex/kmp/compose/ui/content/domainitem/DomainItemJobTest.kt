package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.SessionDatabases
import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncTaskSet
import com.welvavex.kmp.cityworks.api.CityworksClient
import com.welvavex.kmp.cityworks.api.models.workorder.ByIdsApiRequest
import com.welvavex.kmp.compose.ProgramRule
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Rule
import org.junit.Test
import org.koin.core.parameter.parametersOf
import kotlin.test.assertEquals
import kotlin.test.assertNotNull

/**
 * The record job, through the record screen's view model as the Koin graph of `main` builds it: a work order
 * created from its form, saved, taken through the workflow ("Start work", then "Close", which the form's
 * required fields stop until they are filled), and sent to the Cityworks stand-in by the next work sync; another one,
 * left unsaved, kept as a local draft.
 */
class DomainItemJobTest {
    @get:Rule
    val program = ProgramRule()

    /** What [read] gives once it gives something (within 20 s, else the test fails on [what]). */
    private fun <T : Any> eventually(what: String, read: () -> T?): T = runBlocking {
        runCatching {
            withTimeout(20_000) {
                var value = read()
                while (value == null) { delay(50); value = read() }
                value
            }
        }.getOrElse { throw AssertionError("no $what", it) }
    }

    @Test
    fun aWorkOrderIsCreatedSavedTakenThroughItsWorkflowAndSent() {
        val userId = program.signIn("metro-water", "planner", "planner")
        val navModel = program.get<CreateDomainItemHelperInterface>().getCreateDomainItemParams("DIT-WO", null)
        val work = SessionDatabases().work
        val screens = CoroutineScope(Dispatchers.Default)
        val viewModels = mutableListOf<DomainItemViewModel>()
        // the record screen's view model, subscribed to as the screen does
        fun open(isCreate: Boolean, internalId: Long?, navModel: String?) =
            program.koin.get<DomainItemViewModel> { parametersOf(isCreate, internalId, navModel, null) }
                .also { viewModel -> viewModels += viewModel; screens.launch { viewModel.domainItemUiState.collect {} } }
        fun DomainItemViewModel.field(column: String) = domainItemUiState.value.attributes.domainItemAttributes?.get(column)
        fun DomainItemViewModel.takeAction(actionId: String) = onUiEvent(AttributeEditorUiEvent.DomainItemActionEvent(actionId), {}, { null })
        fun statusOf(internalId: Long) = work.domainItemQueries.findByInternalId(internalId).executeAsOne().domainitemstatus_id

        try {
            // The work order's workflow is not an inspection's, though both start out "OPEN".
            assertEquals(emptyList(), program.get<WorkflowRepositoryInterface>().getActions("DIT-INSP", "OPEN"))

            // A new work order: its type's form on one page, in the type's initial status, where it may be incomplete.
            val created = open(isCreate = true, internalId = null, navModel = navModel)
            eventually("the form") { created.field("Address") }
            val pages: List<CustomFieldPage> = created.domainItemUiState.value.attributes.customFieldPages.orEmpty()
            assertEquals(listOf("Address", "Comments", "Priority", "Status"), pages.single().fields.take(4))
            created.updateField("Address", "3 Quay St", onNavigateForResult = { null })
            created.raiseEvent(DomainItemEvents.OnSaveDomainItemEvent())
            val saved = eventually("the saved work order") {
                work.domainItemQueries.findByInternalId(created.domainItemId).executeAsOneOrNull()?.takeIf { it.sync_status == "UNSYNCED" }
            }
            assertEquals("OPEN", saved.domainitemstatus_id)
            created.takeAction("ACT-WO-START")
            eventually("in progress") { statusOf(saved.internalid).takeIf { it == "INPROG" } }
            // The open record now offers the actions of its new status.
            eventually("the new status's actions") { created.domainItemUiState.value.actions?.map { it.id }?.takeIf { it == listOf("ACT-WO-CLOSE") } }

            // Opened again, in progress: closing it needs the required fields, which the form points at.
            val opened = open(isCreate = false, internalId = saved.internalid, navModel = null)
            assertEquals(listOf("ACT-WO-CLOSE"), eventually("its actions") { opened.domainItemUiState.value.actions?.takeIf { it.isNotEmpty() } }.map { it.id })
            assertEquals("3 Quay St", opened.field("Address")?.value)
            opened.takeAction("ACT-WO-CLOSE")
            assertEquals(text(SharedRes.strings.required), eventually("the validation") { opened.field("Priority")?.errorText })
            assertEquals("INPROG", statusOf(saved.internalid))

            opened.updateField("Priority", "3", onNavigateForResult = { null })
            opened.updateField("Status", "OPEN", onNavigateForResult = { null })
            eventually("the values entered") { opened.field("Status")?.value?.takeIf { opened.field("Priority")?.value != null } }
            opened.takeAction("ACT-WO-CLOSE")
            eventually("closed") { statusOf(saved.internalid).takeIf { it == "CLOSED" } }
            assertEquals(null, opened.field("Priority")?.errorText)

            // A changed new work order left with "Keep as Local Draft" stays, as a draft with its change.
            val left = open(isCreate = true, internalId = null, navModel = navModel)
            eventually("the second form") { left.field("Address") }
            left.updateField("Address", "9 Pier Rd", onNavigateForResult = { null })
            eventually("the change") { left.domainItemUiState.value.takeIf { it.unsavedChanges } }
            left.showExitConfirmationDialog {}
            val dialog = assertNotNull(left.dialogDelegate.dialogState.value)
            // the action each of the dialog's buttons reports (DialogComposable)
            val keep = mapOf(dialog.positiveButtonText to DialogAction.POSITIVE, dialog.neutralButtonText to DialogAction.NEUTRAL)
                .getValue(text(SharedRes.strings.keep_as_local_draft))
            left.handleDialogActions(dialog.copy(performedAction = keep), {}, {})
            eventually("the draft") {
                work.domainItemQueries.findByInternalId(left.domainItemId).executeAsOneOrNull()?.takeIf { "9 Pier Rd" in it.values_json.orEmpty() }
            }

            // The next work sync sends it.
            runBlocking { program.get<SyncInterface>().performSync(userId, isInitialSync = false, syncTaskSet = SyncTaskSet.WORK) }
            val serverId = assertNotNull(work.domainItemQueries.findByInternalId(saved.internalid).executeAsOne().id)
            CityworksClient(program.standIns.cityworksUrl).use { server ->
                val order = runBlocking {
                    server.login("planner", "planner")
                    server.getWorkOrder().byIds(ByIdsApiRequest(listOf(serverId))).value?.single()
                }
                assertEquals("3 Quay St", order?.address)
                assertEquals("3", order?.priority)
                assertEquals("CLOSED", order?.status)
            }
        } finally {
            screens.cancel()
            // closed as a screen that is left closes them, so that none works on once the program is gone
            viewModels.forEach { it.clear() }
        }
    }
}
