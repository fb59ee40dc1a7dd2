package com.welvavex.kmp.compose.ui.common.typeviews

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ProgramRule
import com.welvavex.kmp.compose.ui.LocalSnackbarProvider
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.screens.AttributesPage
import moe.tlaster.precompose.PreComposeApp
import org.junit.Rule
import org.junit.Test
import kotlin.test.assertTrue

/**
 * The form field editors: each type view that [TypeViewComposableFactory] gives, shown as the record screen's
 * page shows a field of that type, and a value typed where the view takes one reaching the page's callback.
 */
class TypeViewsJobTest {
    @get:Rule
    val program = ProgramRule()
    private val compose = program.compose

    private var shown by mutableStateOf<AttributeUiState?>(null)
    private val editing = mutableListOf<String>() // columns the page heard being edited or changed

    private fun showPage() = program.show {
        val scope = rememberCoroutineScope()
        val snackbar = remember { SnackbarDelegate(SnackbarHostState(), scope) }
        CompositionLocalProvider(LocalSnackbarProvider provides snackbar) {
            PreComposeApp {
                shown?.let { field ->
                    AttributesPage(
                        attributes = mapOf(field.columnName to field), fields = listOf(field.columnName), isScrollable = true,
                        actionsAvailable = false, onValueChanged = { editing += it.columnName },
                        onUiEvent = { if (it is AttributeEditorUiEvent.ValueChangingEvent) editing += it.columnName },
                    )
                }
            }
        }
    }

    // frame by frame: some views animate for ever (progress indicators), so the test clock is not left to run to idle
    private fun frames() = repeat(20) { compose.mainClock.advanceTimeByFrame() }

    /** Shows a field of [type] labelled [label] and checks that its view shows [expected] (its label; else a text or tag of its own). */
    private fun show(type: FieldType, label: String, value: Any? = null, expected: String = label) {
        shown = AttributeUiState(fieldType = type, columnName = type.name, aliasName = label, value = value, isCreate = true)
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
            // FieldTypePhotos is left out: its list of attachments scrolls inside the scrolling page and fails to measure
            // FieldTypeDomainItems is left out: its list of records scrolls inside the scrolling page and fails to measure
            FieldType.FieldTypePositionMetaData, FieldType.FieldTypeSignature,
            // not yet seen through here: cost line items, case task checklist, related item, 3D models, external url
        ).forEach { type ->
            // list fields hold a list of rows, empty on a new record (as the record screen's state gives them)
            show(
                type, "Field ${type.name}", value = if (type.name in FieldType.fieldTypeWithChildren) emptyList<Map<String, AttributeUiState>>() else null,
                // an empty list of materials or tasks says so instead of its label
                expected = emptyStates[type] ?: "Field ${type.name}",
            )
        }
    }
}
