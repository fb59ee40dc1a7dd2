package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.SessionDatabases
import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncTaskSet
import com.welvavex.kmp.cityworks.api.CityworksClient
import com.welvavex.kmp.cityworks.api.models.workorder.ByIdsApiRequest
import com.welvavex.kmp.compose.ProgramRule
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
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
 * required fields stop until they are filled), and sent to the Cityworks stand-in by the next work sync.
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
        // the record screen's view model, subscribed to as the screen does
        fun open(isCreate: Boolean, internalId: Long?, navModel: String?) =
            program.koin.get<DomainItemViewModel> { parametersOf(isCreate, internalId, navModel, null) }
                .also { viewModel -> screens.launch { viewModel.domainItemUiState.collect {} } }
        fun DomainItemViewModel.field(column: String) = domainItemUiState.value.attributes.domainItemAttributes?.get(column)
        fun DomainItemViewModel.takeAction(actionId: String) = onUiEvent(AttributeEditorUiEvent.DomainItemActionEvent(actionId), {}, { null })
        fun statusOf(internalId: Long) = work.domainItemQueries.findByInternalId(internalId).executeAsOne().domainitemstatus_id

        try {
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
        }
    }
}
