/*
 * Builds sample data and a bottom sheet for the domain item screen. CreateTestUiState assembles an
 * AttributesUiState from fixed arrays, linking each custom field page to attribute entries through
 * the same string keys. AddCommentsFormSheet shows a modal bottom sheet with a centered title and
 * a Save button. It holds no state of its own: it takes the sheet state from the caller and
 * reports dismissal and saving only through the onClose and onSave callbacks.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

// Sample state: three display groups, three custom field pages and their string attributes.
fun CreateTestUiState(): AttributesUiState {
    // All three groups have enabled = true and differ only in title and type, so every tab in this
    // data is active.
    val displayGroups: Array<DisplayGroupsDisplayItem> = arrayOf(
        DisplayGroupsDisplayItem(
            title = "Page 1",
            enabled = true,
            type = "1"
        ),
        DisplayGroupsDisplayItem(
            title = "Page 2",
            enabled = true,
            type = "2"
        ),
        DisplayGroupsDisplayItem(
            title = "Page X",
            enabled = true,
            type = "X"
        ),
    )

    // Each page takes two strings and a mutable list of field keys. Every key in these lists has a
    // matching entry in attributes below; for example, page "2" lists Field2.1 to Field2.3, and
    // the first page holds six keys against three for the others.
    val customFieldPages: Array<CustomFieldPage> = arrayOf(
        CustomFieldPage(
            "1", "The First", mutableListOf(
                "Field1.1",
                "Field1.2",
                "Field1.3",
                "Field1.4",
                "Field1.5",
                "Field1.6"
            )
        ),
        CustomFieldPage("2", "The Second", mutableListOf("Field2.1", "Field2.2", "Field2.3")),
        CustomFieldPage("3", "The Last", mutableListOf("Field3.1", "Field3.2", "Field3.3"))
    )

    // Most entries differ from the plain case in just one or two flags: Field1.2 has a null value
    // and readOnly, Field1.4 enables comment and reason code, Field1.5 sets hasRestoreBadge false
    // with indicatorAttributeId 3, and Field1.6 sets indicatorAttributeId 4. Every entry uses
    // FieldTypeString and valueId 50L.
    val attributes: Array<Pair<String, AttributeUiState>> = arrayOf(
        "Field1.1" to AttributeUiState(
            type = FieldType.FieldTypeString,
            name = "FieldName1.1",
            labelName = "Label 1.1",
            value = "Value1.1",
            valueId = 50L
        ),
        "Field1.2" to AttributeUiState(
            type = FieldType.FieldTypeString,
            name = "FieldName1.2",
            labelName = "Label 1.2",
            value = null,
            readOnly = true,
            valueId = 50L
        ),
        "Field1.3" to AttributeUiState(
            type = FieldType.FieldTypeString,
            name = "FieldName1.3",
            labelName = "Label 1.3",
            value = "Value1.3",
            valueId = 50L
        ),
        "Field1.4" to AttributeUiState(
            type = FieldType.FieldTypeString,
            name = "FieldName1.4",
            labelName = "Label 1.4",
            value = "Value1.4",
            commentEnabled = true,
            reasonCodeEnabled = true,
            valueId = 50L
        ),
        "Field1.5" to AttributeUiState(
            type = FieldType.FieldTypeString,
            name = "FieldName1.5",
            labelName = "Label 1.5",
            value = "Value1.5",
            hasRestoreBadge = false,
            indicatorAttributeId = 3,
            valueId = 50L
        ),
        "Field1.6" to AttributeUiState(
            type = FieldType.FieldTypeString,
            name = "FieldName1.6",
            labelName = "Label 1.6",
            value = "Value1.6",
            indicatorAttributeId = 4,
            valueId = 50L
        ),
        "Field2.1" to AttributeUiState(
            type = FieldType.FieldTypeString,
            name = "FieldName2.1",
            labelName = "Label 2.1",
            value = "Value2.1",
            valueId = 50L
        ),
        "Field2.2" to AttributeUiState(
            type = FieldType.FieldTypeString,
            name = "FieldName2.2",
            labelName = "Label 2.2",
            value = "Value2.2",
            valueId = 50L
        ),
        "Field2.3" to AttributeUiState(
            type = FieldType.FieldTypeString,
            name = "FieldName2.3",
            labelName = "Label 2.3",
            value = "Value2.3",
            valueId = 50L
        ),
        "Field3.1" to AttributeUiState(
            type = FieldType.FieldTypeString,
            name = "FieldName3.1",
            labelName = "Label 3.1",
            value = "Value3.1",
            valueId = 50L
        ),
        "Field3.2" to AttributeUiState(
            type = FieldType.FieldTypeString,
            name = "FieldName3.2",
            labelName = "Label 3.2",
            value = "Value3.2",
            valueId = 50L
        ),
        "Field3.3" to AttributeUiState(
            type = FieldType.FieldTypeString,
            name = "FieldName3.3",
            labelName = "Label 3.3",
            value = "Value3.3",
            valueId = 50L
        ),
    )
    // The arrays become lists, and the pairs are spread into a mutable map. The keys here are
    // unique, but if a key repeated, the map would keep only its last pair.
    return AttributesUiState(
        customFieldPages = customFieldPages.toList(),
        displayGroups = displayGroups.toList(),
        attributes = mutableMapOf(*attributes),
        title = "A Title",
    )
}

/**
 * The opt-in is required because ModalBottomSheet and SheetState are experimental APIs in Material
 * 3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddCommentsFormSheet(
    sheetState: SheetState,
    onSave: () -> Unit,
    onClose: () -> Unit,
) {
    // The wrapper lambda is created again only when onClose changes, so the sheet receives the
    // same dismiss reference across recompositions. The drag handle's close button calls onClose
    // directly instead.
    val closeAction = remember(onClose) { { onClose() } }
    // contentWindowInsets is set to zero, so the sheet adds no system-bar padding around its
    // content. The drag handle gets applyWindowInsets = true instead.
    ModalBottomSheet(
        onDismissRequest = closeAction,
        sheetState = sheetState,
        dragHandle = {
            DragHandleWithTitleAndClose(
                title = text(SharedRes.strings.more_actions),
                closeAction = onClose,
                applyWindowInsets = true
            )
        },
        contentWindowInsets = { WindowInsets(0, 0, 0, 0) }
    ) {
        // Because padding comes after verticalScroll, the 70dp bottom gap is part of the scrolled
        // content. It is reached at the end of the scroll and does not shrink the viewport.
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()).padding(bottom = 70.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title is centered in a full-width row of fixed 56dp height, so it keeps the same
            // height whatever its font size.
            ModusText(
                text = "Add Comments",
                style = ModusTheme.typography.h5,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                textColor = ModusTheme.colors.onTertiary,
                textAlign = TextAlign.Center,
            )

            // The "Save" tag is added last in the chain, after the full width and the 16dp and
            // 12dp padding.
            val kModifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .kmpTestTag("Save")
            // onClick passes onSave straight through and never calls onClose, so closing the sheet
            // after a save is left to the caller.
            ModusButton(
                text = "Save",
                modifier = kModifier,
                trailingIcon = null,
                style = ButtonStyle.PRIMARY,
                onClick = onSave
            )
        }
    }
}
