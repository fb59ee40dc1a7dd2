package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState

// The loading list content and the sheet's drag handle, insets and content are declared
// elsewhere in this file.

@Composable
fun AttributesLoading() {
    // Placeholder list shown while attributes load. The test tag lets UI tests find the loading
    // state. The 82dp bottom padding, against 8dp on the other sides, keeps the last placeholder
    // clear of whatever sits over the bottom of the screen. The list scope is passed on so the
    // shared loading items can add themselves to it.
    LazyColumn(
        modifier =
            Modifier.kmpTestTag("domainItemListShimmerVerticalGridTag").background(
                ModusTheme.colors.background
            ),
        contentPadding = PaddingValues(8.dp, 8.dp, 8.dp, 82.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        content = { attributesLoadingContent(this) }
    )
}

/**
 * Builds a fixed AttributesUiState of three pages with 6, 3 and 3 field keys. Every field is a
 * 50-character string field. The display map keys are the lookup keys that pageFields entries
 * resolve through.
 */
fun CreateTestUiState(): AttributesUiState {
    // Field1.2 is locked with a null value, Field1.4 shows the edit overlay, and Field1.5 and
    // Field1.6 set pageNumber 3 and 4. Together these cover the locked, empty, editable and paged
    // cases with one fixture.
    return AttributesUiState(
        itemTitle = "A Title",
        allPages = listOf(
            CustomFieldPage(
                pageId = "1",
                pageTitle = "The First",
                pageFields = mutableListOf(
                    "Field1.1",
                    "Field1.2",
                    "Field1.3",
                    "Field1.4",
                    "Field1.5",
                    "Field1.6"
                )
            ),
            CustomFieldPage(
                pageId = "2",
                pageTitle = "The Second",
                pageFields = mutableListOf(
                    "Field2.1",
                    "Field2.2",
                    "Field2.3"
                )
            ),
            CustomFieldPage(
                pageId = "3",
                pageTitle = "The Last",
                pageFields = mutableListOf(
                    "FieldX1",
                    "FieldX2",
                    "FieldX3"
                )
            )
        ),
        displayGroups = listOf(
            DisplayGroupsDisplayItem(title = "Page 1", isExpanded = true, pageIndex = "1"),
            DisplayGroupsDisplayItem(title = "Page 2", isExpanded = true, pageIndex = "2"),
            DisplayGroupsDisplayItem(title = "Page X", isExpanded = true, pageIndex = "X"),
        ),
        displayItems = mapOf(
            Pair(
                "Field1.1",
                AttributeUiState(
                    type = FieldType.FieldTypeString,
                    name = "FieldName1.1",
                    label = "Label 1.1",
                    value = "Value1.1",
                    maxLength = 50L
                )
            ),
            Pair(
                "Field1.2",
                AttributeUiState(
                    type = FieldType.FieldTypeString,
                    name = "FieldName1.2",
                    label = "Label 1.2",
                    isLocked = true,
                    value = null,
                    maxLength = 50L
                )
            ),
            Pair(
                "Field1.3",
                AttributeUiState(
                    type = FieldType.FieldTypeString,
                    name = "FieldName1.3",
                    label = "Label 1.3",
                    value = "Value1.3",
                    maxLength = 50L
                )
            ),
            Pair(
                "Field1.4",
                AttributeUiState(
                    type = FieldType.FieldTypeString,
                    name = "FieldName1.4",
                    label = "Label 1.4",
                    value = "Value1.4",
                    enabled = true,
                    editOverlayVisible = true,
                    maxLength = 50L
                )
            ),
            Pair(
                "Field1.5",
                AttributeUiState(
                    FieldType.FieldTypeString,
                    "FieldName1.5",
                    "Label 1.5",
                    false,
                    value = "Value1.5",
                    pageNumber = 3,
                    maxLength = 50L
                )
            ),
            Pair(
                "Field1.6",
                AttributeUiState(
                    type = FieldType.FieldTypeString,
                    name = "FieldName1.6",
                    label = "Label 1.6",
                    value = "Value1.6",
                    pageNumber = 4,
                    maxLength = 50L
                )
            ),
            Pair(
                "Field2.1",
                AttributeUiState(
                    type = FieldType.FieldTypeString,
                    name = "FieldName2.1",
                    label = "Label 2.1",
                    value = "Value2.1",
                    maxLength = 50L
                )
            ),
            Pair(
                "Field2.2",
                AttributeUiState(
                    type = FieldType.FieldTypeString,
                    name = "FieldName2.2",
                    label = "Label 2.2",
                    value = "Value2.2",
                    maxLength = 50L
                )
            ),
            Pair(
                "Field2.3",
                AttributeUiState(
                    type = FieldType.FieldTypeString,
                    name = "FieldName2.3",
                    label = "Label 2.3",
                    value = "Value2.3",
                    maxLength = 50L
                )
            ),
            Pair(
                "Field3.1",
                AttributeUiState(
                    type = FieldType.FieldTypeString,
                    name = "FieldName3.1",
                    label = "Label 3.1",
                    value = "Value3.1",
                    maxLength = 50L
                )
            ),
            Pair(
                "Field3.2",
                AttributeUiState(
                    type = FieldType.FieldTypeString,
                    name = "FieldName3.2",
                    label = "Label 3.2",
                    value = "Value3.2",
                    maxLength = 50L
                )
            ),
            Pair(
                "Field3.3",
                AttributeUiState(
                    type = FieldType.FieldTypeString,
                    name = "FieldName3.3",
                    label = "Label 3.3",
                    value = "Value3.3",
                    maxLength = 50L
                )
            )
        ).toMutableMap()
    )
}

/**
 * Bottom sheet for adding comments. The sheet state is owned by the caller, which decides when to
 * show, expand or hide it.
 */
@Composable
fun AddCommentsFormSheet(
    sheetState: SheetState,
    onSave: () -> Unit,
    onClose: () -> Unit
) {
    // Tapping outside or swiping the sheet away goes through onClose, the same path as the drag
    // handle, so a dismissal never triggers onSave. The sheet stays on screen while this is
    // composed, so the caller must stop composing it when onClose runs.
    ModalBottomSheet(
        onDismissRequest = {
            onClose()
        },
        sheetState = sheetState,
        dragHandle = { addCommentsDragHandle(onClose) },
        contentWindowInsets = { addCommentsWindowInsets() },
        content = { addCommentsContent(onSave, this) }
    )
}
