package com.welvavex.kmp.compose.ui.common.typeviews

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.welvavex.data.repository.SessionDatabases
import com.welvavex.data.repository.attributedefinition.attributeType.DynamicCommitmentValue
import com.welvavex.data.repository.domainitem.DomainValueData
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.data.repository.domainitem.DomainItemAttributeType
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.RelatedDomainItemDisplayItem
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.koin.core.parameter.parametersOf
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.test.assertEquals
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.semantics.SemanticsActions
import com.welvavex.data.repository.attributedefinition.attributeType.CountTotalValueModel
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.requestFocus
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ProgramRule
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.common.typeviews.date.toInstant
import kotlinx.datetime.LocalTime
import com.welvavex.kmp.compose.ui.screens.AttributesPage
import moe.tlaster.precompose.PreComposeApp
import org.junit.Rule
import org.junit.Test
import tables.forms.DomainValue
import kotlin.test.assertTrue

/**
 * The form field editors: each type view that [TypeViewComposableFactory] gives, shown as the record screen's
 * page shows a field of that type, and a value typed where the view takes one reaching the page's callback.
 */
class TypeViewsJobTest {
    @get:Rule
    val program = ProgramRule()
    private val compose = program.compose

    private var shown by mutableStateOf<List<AttributeUiState>>(emptyList()) // the page's fields
    private val editing = mutableListOf<String>() // columns the page heard being edited or changed
    private val changed = mutableListOf<Pair<String, Any?>>() // the values the page heard
    private val opened = mutableListOf<String>() // columns whose attachments the page was asked to open
    private val deletes = mutableListOf<AttributeEditorUiEvent.OnDeleteRowEvent>() // rows the page was asked to delete
    private val drawn = mutableListOf<String>() // columns whose geometry the page was asked to draw on the map

    private fun showPage() = program.show {
        PreComposeApp {
            AttributesPage(
                attributes = shown.associateBy { it.columnName }, fields = shown.map { it.columnName }, isScrollable = true,
                actionsAvailable = false, onValueChanged = { editing += it.columnName; changed += it.columnName to it.value },
                onUiEvent = {
                    if (it is AttributeEditorUiEvent.ValueChangingEvent) editing += it.columnName
                    if (it is AttributeEditorUiEvent.ViewAttachmentClickEvent) opened += it.columnName
                    if (it is AttributeEditorUiEvent.OnDeleteRowEvent) deletes += it
                    if (it is AttributeEditorUiEvent.DrawGeometryEvent) drawn += it.columnName
                },
            )
        }
    }

    // frame by frame: some views animate for ever (progress indicators), so the test clock is not left to run to idle
    private fun frames() = repeat(20) { compose.mainClock.advanceTimeByFrame() }

    /** Shows a field of [type] labelled [label] and checks that its view shows [expected] (its label; else a text or tag of its own). */
    private fun show(type: FieldType, label: String, value: Any? = null, expected: String = label) {
        shown = listOf(AttributeUiState(fieldType = type, columnName = type.name, aliasName = label, value = value, isCreate = true))
        frames()
        if (compose.onAllNodesWithText(expected, substring = true).fetchSemanticsNodes().isEmpty() &&
            compose.onAllNodesWithTag(expected, useUnmergedTree = true).fetchSemanticsNodes().isEmpty()
        ) {
            throw AssertionError("$type is not shown: ${compose.onRoot(useUnmergedTree = true).printToString()}")
        }
    }

    @Test
    fun theTextAndNumberEditorsTakeTheValuesTyped() {
        compose.mainClock.autoAdvance = false
        showPage()
        listOf(
            Triple(FieldType.FieldTypeString, "typeViewStringTextField", "Broken valve"),
            Triple(FieldType.FieldTypeInteger, "typeViewIntegerTextField", "42"),
            Triple(FieldType.FieldTypeDouble, "typeViewDoubleTextField", "2.5"),
            Triple(FieldType.FieldTypeRichText, "typeViewRichTextTextField", "Notes"),
        ).forEach { (type, tag, typed) ->
            show(type, "Field ${type.name}")
            compose.onAllNodesWithTag(tag, useUnmergedTree = true).onFirst().performTextInput(typed)
            frames()
            // the editor shows what was typed and tells the page that the field is being edited (the value
            // itself is handed on when the field loses the focus; the rich-text editor tells it when it takes the focus)
            assertTrue(compose.onAllNodesWithText(typed, substring = true).fetchSemanticsNodes().isNotEmpty(), "$type")
            assertTrue(type.name in editing, "$type")
        }
    }

    @Test
    fun aCountLeftAsALoneMinusSignIsHandedOnAsNoNumber() {
        compose.mainClock.autoAdvance = false
        showPage()
        show(FieldType.FieldTypeCountAndTotal, "Meters")
        compose.onAllNodesWithTag("typeViewCountTextField", useUnmergedTree = true).onFirst().performTextInput("-")
        frames()
        // the focus moves on to the total: the count is handed on then
        compose.onAllNodesWithTag("typeViewTotalTextField", useUnmergedTree = true).onFirst().performSemanticsAction(SemanticsActions.RequestFocus)
        frames()
        assertEquals(FieldType.FieldTypeCountAndTotal.name to CountTotalValueModel(count = null, total = 0.0), changed.last())
    }

    @Test
    fun aNumberTypedOnceIsHandedOnOnce() {
        compose.mainClock.autoAdvance = false
        showPage()
        shown = listOf(
            AttributeUiState(fieldType = FieldType.FieldTypeInteger, columnName = "Count", aliasName = "Count", isCreate = true),
            AttributeUiState(fieldType = FieldType.FieldTypeString, columnName = "Note", aliasName = "Note", isCreate = true),
        )
        frames()
        val count = compose.onAllNodesWithTag("typeViewIntegerTextField", useUnmergedTree = true).onFirst()
        val note = compose.onAllNodesWithTag("typeViewStringTextField", useUnmergedTree = true).onFirst()
        count.performTextInput("42"); frames()
        note.requestFocus(); frames() // leaving the field hands the value on
        count.requestFocus(); frames()
        note.requestFocus(); frames() // in and out again without typing: nothing new to hand on
        assertEquals(1, changed.count { it.first == "Count" }, "$changed")
    }

    @Test
    fun aReadOnlyFieldOpensItsAttachments() {
        compose.mainClock.autoAdvance = false
        showPage()
        // a field that cannot be edited, with two photos of its own
        shown = listOf(
            AttributeUiState(
                FieldType.FieldTypeString, "Note", "Note", value = "Valve replaced", editable = false, editableInEditMode = false,
                fieldAttachmentCount = 2, attributeDefinitionId = "AD-NOTE",
            ),
        )
        frames()
        compose.onNodeWithTag("fieldAttachmentIcon", useUnmergedTree = true).performClick()
        frames()
        assertEquals(listOf("Note"), opened)
    }

    @Test
    fun yesNoAndGeometryFieldsShowTheErrorThatALaterSaveFinds() {
        compose.mainClock.autoAdvance = false
        showPage()
        for ((type, errorTag) in listOf(FieldType.FieldTypeBoolean to "booleanFieldErrorText", FieldType.FieldTypeGeometry to "geometryErrorText")) {
            val field = AttributeUiState(type, "Flushed", "Flushed", isCreate = true)
            shown = listOf(field)
            frames()
            // a save finds the field empty: the page gives it its error
            shown = listOf(field.copy(errorText = "Flushed is required"))
            frames()
            compose.onNodeWithTag(errorTag, useUnmergedTree = true).assertIsDisplayed()
        }
    }

    @Test
    fun aGeometryFieldsMapButtonNamesItsColumn() {
        compose.mainClock.autoAdvance = false
        showPage()
        // a point already drawn: the page draws it again for the field's own column (whose tolerances it reads)
        shown = listOf(AttributeUiState(FieldType.FieldTypeGeometry, "Location", "Location", value = "POINT (174.77 -36.85)", isCreate = true))
        frames()
        compose.onNodeWithContentDescription("Geometry Map").performClick()
        compose.waitUntil(5_000) { drawn.isNotEmpty() }
        assertEquals(listOf("Location"), drawn)
    }

    @Test
    fun aDatePickedBefore1970IsKept() {
        // the date picker's millis for 12 April 1965 (midnight UTC), on a date-only field
        assertEquals("1965-04-12T00:00:00Z", toInstant(-149_040_000_000, LocalTime(0, 0), isDateOnly = true)?.toString())
    }

    private val emptyStates = mapOf(
        FieldType.FieldTypeStockItemList to "No materials found", FieldType.FieldTypeTasks to "No tasks found",
        FieldType.FieldTypeSignature to "signatureAttachmentList",
    )

    @Test
    fun everyOtherEditorIsShownForItsFieldType() {
        compose.mainClock.autoAdvance = false
        showPage()
        listOf(
            FieldType.FieldTypeDate, FieldType.FieldTypeDateOnly, FieldType.FieldTypeBoolean, FieldType.CODED_VALUE,
            FieldType.FieldTypeFile, FieldType.FieldTypeFolder, FieldType.FieldTypeJson, FieldType.FieldTypeAssets,
            FieldType.FieldTypeStockItemList, FieldType.FieldTypeTasks, FieldType.FieldTypeCountAndTotal, FieldType.FieldTypeGeometry,
            // FieldTypePhotos and FieldTypeDomainItems: aPageWithPhotosAndARecordListDraws
            FieldType.FieldTypePositionMetaData, FieldType.FieldTypeSignature,
            // cost line items: aCostLineItemsFieldOpensNoSheetUntilAsked; not yet seen through here: case task checklist, related item, 3D models, external url
        ).forEach { type ->
            // list fields hold a list of rows, empty on a new record (as the record screen's state gives them)
            show(
                type, "Field ${type.name}", value = if (type.name in FieldType.fieldTypeWithChildren) emptyList<Map<String, AttributeUiState>>() else null,
                // an empty list of materials or tasks says so instead of its label
                expected = emptyStates[type] ?: "Field ${type.name}",
            )
        }
    }

    @Test
    fun aListRowWhoseFieldsAreAllHiddenDraws() {
        compose.mainClock.autoAdvance = false
        showPage()
        // the row's card has no visible field to head it
        val hidden = AttributeUiState(FieldType.FieldTypeString, "Part", "Part", value = "Valve", visible = false)
        show(FieldType.FieldTypeJson, "Parts", value = listOf(mapOf("Part" to hidden)))
    }

    @Test
    fun aCostLineItemsFieldOpensNoSheetUntilAsked() {
        program.signIn("metro-water", "planner", "planner") // the field reads its commitments from the session
        compose.mainClock.autoAdvance = false
        showPage()
        // the commitment details sheet opens from its details button only: until then the page is the one root
        show(FieldType.FieldTypeCostLineItemsList, "Costs", value = emptyList<Map<String, AttributeUiState>>(), expected = "Please select")
        assertEquals(1, compose.onAllNodes(isRoot()).fetchSemanticsNodes().size)
    }

    @Test
    fun aCostLineItemsDeleteButtonAsksToDeleteItsItem() {
        program.signIn("metro-water", "planner", "planner")
        // the field's commitment (the field's column names its commitments), chosen, with one line item
        SessionDatabases().config.domainValueQueries.insertOrReplace(DomainValue("CMT-7", "Costs", "CMT-7", "Hydrant repairs", null, 0, null))
        fun text(column: String, value: String) = AttributeUiState(FieldType.FieldTypeString, column, column, value = value)
        val item = mapOf(
            "DynamicCommitmentItemNumber" to text("DynamicCommitmentItemNumber", "10"),
            "DynamicCommitmentDescription" to text("DynamicCommitmentDescription", "Valve"),
            "_status" to text("_status", "UNCHANGED"),
        )
        val value = DynamicCommitmentValue(items = listOf(item), selectedCommitment = DomainValueData("CMT-7", "Costs", "CMT-7"))
        showPage()
        shown = listOf(AttributeUiState(FieldType.FieldTypeCostLineItemsList, "Costs", "Costs", value = value, isCreate = true))
        compose.waitUntil(20_000) { compose.onAllNodesWithText("10 - Valve", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Delete", useUnmergedTree = true).performClick()
        compose.waitForIdle()
        // the page is asked (it confirms first) to keep the item marked as deleted
        assertEquals("Costs", deletes.single().columnName)
        assertEquals("DELETED", deletes.single().newListStatus.single()["_status"]?.value)
    }

    @Test
    fun aPageWithPhotosAndARecordListDraws() {
        compose.mainClock.autoAdvance = false
        showPage()
        // both lists scroll on their own inside the scrolling page
        val photo = AttachmentListDisplayItem(attachmentId = 1, fileName = "valve-report.pdf", status = AttachmentSyncStatus.SYNCED)
        val record = DomainItemListDisplayItem(domainItemId = 7, title = "Flush hydrant 40", badges = persistentListOf(), classificationId = "CLS-WO")
        shown = listOf(
            AttributeUiState(FieldType.FieldTypePhotos, "Photos", "Photos", attachments = persistentListOf(photo), isCreate = true),
            AttributeUiState(
                FieldType.FieldTypeDomainItems, "WorkOrders", "Work orders", isCreate = true,
                relatedDomainItems = persistentListOf(RelatedDomainItemDisplayItem("Work orders", DomainItemAttributeType.DOMAIN_ITEM, domainItemList = listOf(record))),
            ),
        )
        frames()
        compose.onNodeWithText("valve-report", substring = true, useUnmergedTree = true).assertIsDisplayed()
        compose.onNodeWithText("Flush hydrant 40", useUnmergedTree = true).assertIsDisplayed()
    }

    @Test
    fun theRichTextEditorWithACategoryColourSettles() {
        showPage()
        shown = listOf(
            AttributeUiState(FieldType.FieldTypeRichText, "Notes", "Notes", value = "<p>Leak at the curb</p>", categoryColor = "#C62828", isCreate = true),
        )
        // the clock runs on its own: the layout must come to rest (a layout that never does keeps waitForIdle
        // waiting for ever, so it is waited for on a thread of its own), with the bar as tall as the field
        val waiting = Executors.newSingleThreadExecutor()
        try {
            waiting.submit { compose.waitForIdle() }.get(30, TimeUnit.SECONDS)
        } catch (e: TimeoutException) {
            throw AssertionError("the rich-text field keeps being laid out", e)
        } finally {
            waiting.shutdownNow()
        }
        compose.onNodeWithText("Leak at the curb", substring = true, useUnmergedTree = true).assertIsDisplayed()
        val bar = compose.onNodeWithTag("typeViewInputCategoryColorBar", useUnmergedTree = true).fetchSemanticsNode().size.height
        val field = compose.onNodeWithTag("typeViewRichTextTextField", useUnmergedTree = true).fetchSemanticsNode().size.height
        assertTrue(bar >= field, "bar $bar, field $field")
    }

    @Test
    fun anExistingWorkOrderShowsItsPriorityAndStatusAndTheirChoices() {
        program.signIn("metro-water", "planner", "planner")
        // the work order the work sync read from Cityworks: 12 Main St, priority 2 (High), status OPEN
        val stored = SessionDatabases().work.domainItemQueries.findBySyncStatus("SYNCED").executeAsList()
            .first { it.values_json.orEmpty().contains("12 Main St") }
        val screens = CoroutineScope(Dispatchers.Default)
        try {
            val record = program.koin.get<DomainItemViewModel> { parametersOf(false, stored.internalid, null, null) }
            screens.launch { record.domainItemUiState.collect {} }
            fun field(column: String) = record.domainItemUiState.value.attributes.domainItemAttributes?.get(column)
            compose.waitUntil(20_000) { field("Priority") != null && field("Status") != null }
            shown = listOf(field("Priority")!!, field("Status")!!)
            showPage()
            compose.waitForIdle()
            // each shows its value among its choices (three each: inline, as the form lists up to four)
            fun choice(label: String) =
                compose.onNode(isSelectable() and hasAnyAncestor(hasTestTag("choiceViewSingleSelect_$label")), useUnmergedTree = true)
            choice("High").assertIsSelected()
            choice("Open").assertIsSelected()
            listOf("Urgent", "Normal", "In progress", "Closed").forEach { choice(it).assertIsNotSelected() }
            compose.onNodeWithTag("choiceViewSingleSelect_Urgent", useUnmergedTree = true).performClick()
            compose.waitForIdle()
            assertEquals("Priority" to "1", changed.last())
            // the record takes it: Urgent leaves Status only Open (the form's rule), and Normal then gives back every status
            fun statusChoices() = field("Status")?.dropDownItems.orEmpty().map { it.value }
            record.updateField("Priority", "1")
            compose.waitUntil(20_000) { statusChoices() == listOf("OPEN") }
            record.updateField("Priority", "3")
            compose.waitUntil(20_000) { "CLOSED" in statusChoices() }
        } finally {
            screens.cancel()
        }
    }
}

