package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import com.esri.core.geometry.Point
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.SessionDatabases
import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.util.DateUtilsJvm
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncState
import com.welvavex.data.sync.common.SyncStatus
import com.welvavex.data.sync.common.SyncTaskSet
import com.welvavex.kmp.cityworks.api.CityworksClient
import com.welvavex.kmp.cityworks.api.models.workorder.ByIdsApiRequest
import com.welvavex.kmp.compose.ProgramRule
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.typeviews.date.createDateDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.date.toInstant
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import com.welvavex.kmp.compose.ui.screens.DomainItemScreen
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.GisAssetModel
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
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import moe.tlaster.precompose.PreComposeApp
import moe.tlaster.precompose.navigation.rememberNavigator
import moe.tlaster.precompose.viewmodel.ViewModel
import org.junit.Rule
import org.junit.Test
import org.koin.core.parameter.parametersOf
import tables.forms.AttributeDefinition
import kotlin.test.assertEquals
import kotlin.test.assertNotNull

/**
 * The record job, through the record screen's view model as the Koin graph of `main` builds it: a work order
 * created from its form, saved, taken through the workflow ("Start work", then "Close" on the record screen, which
 * the form's required fields stop until they are filled in its page editor and saved), and sent to the Cityworks
 * stand-in by the next work sync; another one,
 * with a row of its list field deleted from the row's dialog, left unsaved, kept as a local draft, then discarded from
 * the module's list; the first, opened again and kept as a local draft, is sent as a draft no longer. A new work order
 * without a location takes the point of a hydrant added to it as an asset.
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
        val viewModels = mutableListOf<ViewModel>()
        // the record screen's view model, subscribed to as the screen does
        fun open(isCreate: Boolean, internalId: Long?, navModel: String?) =
            program.koin.get<DomainItemViewModel> { parametersOf(isCreate, internalId, navModel, null) }
                .also { viewModel -> viewModels += viewModel; screens.launch { viewModel.domainItemUiState.collect {} } }
        fun DomainItemViewModel.field(column: String) = domainItemUiState.value.attributes.domainItemAttributes?.get(column)
        fun DomainItemViewModel.takeAction(actionId: String) = onUiEvent(AttributeEditorUiEvent.DomainItemActionEvent(actionId), {}, { null })
        fun statusOf(internalId: Long) = work.domainItemQueries.findByInternalId(internalId).executeAsOne().domainitemstatus_id
        // the action that the dialog's button labelled [label] reports (DialogComposable)
        fun DialogState.press(label: String) = copy(
            performedAction = mapOf(positiveButtonText to DialogAction.POSITIVE, neutralButtonText to DialogAction.NEUTRAL, negativeButtonText to DialogAction.NEGATIVE).getValue(label),
        )

        try {
            // The work order's workflow is not an inspection's, though both start out "OPEN".
            assertEquals(emptyList(), program.get<WorkflowRepositoryInterface>().getActions("DIT-INSP", "OPEN"))

            // A date field on the work order form (a field an organisation may configure; the stand-in's has none).
            SessionDatabases().config.attributeDefinitionQueries.insertOrReplace(
                AttributeDefinition("FORM-WO-Due", "FORM-WO", "FORM-WO-DETAILS", "Due", "Due", "FieldTypeDate", null, false, false, false, null, 80, null, null))
            program.get<ConfigCacheInterface>().clearAll()
            val due = DateUtilsJvm.format(LocalDateTime(2026, 12, 10, 7, 4))

            // A new work order: its type's form on one page, in the type's initial status, where it may be incomplete.
            val created = open(isCreate = true, internalId = null, navModel = navModel)
            eventually("the form") { created.field("Address") }
            val pages: List<CustomFieldPage> = created.domainItemUiState.value.attributes.customFieldPages.orEmpty()
            assertEquals(listOf("Address", "Comments", "Priority", "Status"), pages.single().fields.take(4))
            created.updateField("Address", "3 Quay St", onNavigateForResult = { null })
            created.updateField("Due", toInstant(1_796_860_800_000, LocalTime(7, 4)), onNavigateForResult = { null })
            created.raiseEvent(DomainItemEvents.OnSaveDomainItemEvent())
            val saved = eventually("the saved work order") {
                work.domainItemQueries.findByInternalId(created.domainItemId).executeAsOneOrNull()?.takeIf { it.sync_status == "UNSYNCED" }
            }
            // Its date field shows the date it was given, after Save and opened again.
            eventually("the date after Save") { created.field("Due")?.createDateDisplayItem()?.value?.takeIf { it == due } }
            assertEquals("OPEN", saved.domainitemstatus_id)
            created.takeAction("ACT-WO-START")
            eventually("in progress") { statusOf(saved.internalid).takeIf { it == "INPROG" } }
            // The open record now offers the actions of its new status.
            eventually("the new status's actions") { created.domainItemUiState.value.actions?.map { it.id }?.takeIf { it == listOf("ACT-WO-CLOSE") } }

            // Opened again, in progress: closing it needs the required fields, which the form points at.
            val opened = open(isCreate = false, internalId = saved.internalid, navModel = null)
            assertEquals(listOf("ACT-WO-CLOSE"), eventually("its actions") { opened.domainItemUiState.value.actions?.takeIf { it.isNotEmpty() } }.map { it.id })
            eventually("the opened form") { opened.field("Status")?.value }
            assertEquals("3 Quay St", opened.field("Address")?.value)
            assertEquals("INPROG", opened.field("Status")?.value) // the status that Start work gave
            assertEquals(due, opened.field("Due")?.createDateDisplayItem()?.value)

            // On the record screen: Take Action → Close opens the form's page editor with Priority marked; filled and
            // saved, the editor gives way to the form again, whose Take Action → Close goes through.
            program.show {
                ModusTheme { PreComposeApp { DomainItemScreen.DomainItemContent(isCreate = false, internalId = saved.internalid, navigator = rememberNavigator()) } }
            }
            fun shown(label: String) = program.compose.onAllNodesWithText(label).fetchSemanticsNodes().isNotEmpty()
            fun click(label: String) { program.compose.waitUntil(20_000) { shown(label) }; program.compose.onAllNodesWithText(label).onLast().performClick() }
            val cancel = text(SharedRes.strings.cancel)
            click(text(SharedRes.strings.take_action)); click("Close")
            program.compose.waitUntil(20_000) { shown(text(SharedRes.strings.required)) && shown(cancel) }
            assertEquals("INPROG", statusOf(saved.internalid))
            click("Normal"); click(text(SharedRes.strings.save))
            program.compose.waitUntil(20_000) { !shown(cancel) }
            click(text(SharedRes.strings.take_action)); click("Close")
            eventually("closed") { statusOf(saved.internalid).takeIf { it == "CLOSED" } }

            // A list field of parts on the work order form (a field an organisation may configure; the stand-in's has none).
            SessionDatabases().config.attributeDefinitionQueries.run {
                insertOrReplace(AttributeDefinition("FORM-WO-Parts", "FORM-WO", "FORM-WO-DETAILS", "Parts", "Parts", "FieldTypeJson", null, false, false, false, null, 90, null, null))
                insertOrReplace(AttributeDefinition("FORM-WO-Parts-Part", "FORM-WO", null, "Part", "Part", "FieldTypeString", null, false, false, false, null, 1, null, "FORM-WO-Parts"))
            }
            program.get<ConfigCacheInterface>().clearAll()

            // A changed new work order left with "Keep as Local Draft" stays, as a draft with its change.
            val left = open(isCreate = true, internalId = null, navModel = navModel)
            eventually("the second form") { left.field("Address") }

            // Its parts list: the Delete of a row's dialog takes the row out (the list view hands on the rows without it).
            @Suppress("UNCHECKED_CAST")
            val partTemplate = eventually("the parts list") { left.field("Parts")?.newValueTemplate } as Map<String, AttributeUiState>
            fun part(name: String) = partTemplate.mapValues { it.value.copy(value = name) }
            fun parts() = left.field("Parts")?.valueAsListMap?.map { it["Part"]?.value }
            left.updateField("Parts", listOf(part("Valve"), part("Gasket")))
            eventually("two parts") { parts()?.takeIf { it.size == 2 } }
            left.onUiEvent(AttributeEditorUiEvent.OnDeleteRowEvent("Parts", listOf(part("Gasket"))), {}, { null })
            val deleteRow = eventually("the row's dialog") { left.dialogDelegate.dialogState.value }
            left.handleDialogActions(deleteRow.press(text(SharedRes.strings.delete)), {}, {})
            assertEquals(listOf<Any?>("Gasket"), eventually("the row deleted") { parts()?.takeIf { it.size == 1 } })
            eventually("the row's dialog closed") { true.takeIf { left.dialogDelegate.dialogState.value == null } }
            left.updateField("Address", "9 Pier Rd", onNavigateForResult = { null })
            eventually("the change") { left.domainItemUiState.value.takeIf { it.unsavedChanges } }
            left.showExitConfirmationDialog {}
            val dialog = assertNotNull(left.dialogDelegate.dialogState.value)
            left.handleDialogActions(dialog.press(text(SharedRes.strings.keep_as_local_draft)), {}, {})
            val draft = eventually("the draft") {
                work.domainItemQueries.findByInternalId(left.domainItemId).executeAsOneOrNull()?.values_json?.takeIf { "9 Pier Rd" in it }
            }
            assertEquals(true to false, ("Gasket" in draft) to ("Valve" in draft))

            // Chosen in the module's list, the draft asks to be applied or discarded: "Discard draft" discards it.
            val module = program.koin.get<ModuleViewModel> { parametersOf(null, false) }.also { viewModels += it; it.initDisposableEffect() }
            module.raiseEvent(ModuleViewEvents.DomainItemListSelectEvent(left.domainItemId))
            val applyOrDiscard = eventually("the draft's dialog") { module.domainItemDialogDelegate.dialogState.value }
            module.handleDialogActions(applyOrDiscard.press(text(SharedRes.strings.discard_draft)), module.domainItemDialogDelegate)
            eventually("the draft discarded") { true.takeIf { work.domainItemQueries.findByInternalId(left.domainItemId).executeAsOneOrNull() == null } }

            // The closed work order, opened again, changed and kept as a local draft too. Syncs wait meanwhile (a
            // running or scheduled one would send the draft before it is read).
            program.get<SyncInterface>().setPauseSync(true)
            eventually("no sync running") { true.takeIf { program.get<SyncState>().syncStatus.value != SyncStatus.INPROGRESS } }
            val kept = open(isCreate = false, internalId = saved.internalid, navModel = null)
            eventually("its form") { kept.field("Comments") }
            kept.updateField("Comments", "Valve shut", onNavigateForResult = { null })
            eventually("the change to it") { kept.domainItemUiState.value.takeIf { it.unsavedChanges } }
            kept.showExitConfirmationDialog {}
            kept.handleDialogActions(assertNotNull(kept.dialogDelegate.dialogState.value).press(text(SharedRes.strings.keep_as_local_draft)), {}, {})
            eventually("the saved one kept as a draft") {
                work.domainItemQueries.findByInternalId(saved.internalid).executeAsOne().takeIf { it.status == "DRAFT" && "Valve shut" in it.values_json.orEmpty() }
            }

            // The next work sync sends it (the upload sync that a save scheduled may be running: then the one after it).
            program.get<SyncInterface>().setPauseSync(false)
            val sent = eventually("the draft sent") {
                runBlocking { program.get<SyncInterface>().performSync(userId, isInitialSync = false, syncTaskSet = SyncTaskSet.WORK) }
                work.domainItemQueries.findByInternalId(saved.internalid).executeAsOne().takeIf { it.sync_status == "SYNCED" }
            }
            val serverId = assertNotNull(sent.id)
            assertEquals("ACTIVE", sent.status) // a draft no longer
            CityworksClient(program.standIns.cityworksUrl).use { server ->
                val order = runBlocking {
                    server.login("planner", "planner")
                    server.getWorkOrder().byIds(ByIdsApiRequest(listOf(serverId))).value?.single()
                }
                assertEquals("3 Quay St", order?.address)
                assertEquals("3", order?.priority)
                assertEquals("CLOSED", order?.status)
                assertEquals("Valve shut", order?.comments)
            }
        } finally {
            screens.cancel()
            // closed as a screen that is left closes them, so that none works on once the program is gone
            viewModels.forEach { it.clear() }
        }
    }

    @Test
    fun aNewWorkOrderTakesThePointOfTheHydrantAddedToIt() {
        program.signIn("metro-water", "planner", "planner")
        val navModel = program.get<CreateDomainItemHelperInterface>().getCreateDomainItemParams("DIT-WO", null)
        // A field of assets on the work order form (a field an organisation may configure; the stand-in's has none).
        SessionDatabases().config.attributeDefinitionQueries.insertOrReplace(
            AttributeDefinition("FORM-WO-Assets", "FORM-WO", "FORM-WO-DETAILS", "Assets", "Assets", "FieldTypeDomainItems", null, false, false, false, null, 85, null, null))
        program.get<ConfigCacheInterface>().clearAll()
        val created = program.koin.get<DomainItemViewModel> { parametersOf(true, null, navModel, null) }
        val screen = CoroutineScope(Dispatchers.Default).apply { launch { created.domainItemUiState.collect {} } }
        fun field(column: String) = created.domainItemUiState.value.attributes.domainItemAttributes?.get(column)
        try {
            eventually("the form") { field("Assets") }
            // A hydrant picked on the add-child map for the new work order, which has no location yet.
            val hydrant = GisAssetModel(featureId = "7", featureLayerName = "Hydrants", geometry = """{"x":174.77,"y":-36.85,"spatialReference":{"wkid":4326}}""")
            created.onUiEvent(AttributeEditorUiEvent.OnAddChildDomainItemEvent("Assets"), {}, { listOf(hydrant) })
            val point = eventually("the hydrant's point as the work order's location") {
                (field("Location")?.value as? PositionMetaData)?.toMapGeometry()?.geometry as? Point
            }
            assertEquals(174.77 to -36.85, point.x to point.y)
        } finally {
            screen.cancel()
            created.clear()
        }
    }
}
