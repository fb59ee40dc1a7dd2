/*
 * Builds parts of the domain item screen in Compose. DisplayGroupSelection shows a display-group
 * sheet, passes a chosen group to selectDisplayGroup together with the scope, pager state and
 * sheet toggle, and handles dismissal in a coroutine. ShowNonDisplayGroupFields takes the display
 * groups that are not shown as tabs, finds each one's custom field page by position and hands its
 * field names to AttributeFields. AttributeFields then draws each visible attribute.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object DomainItemScreen {

    @Composable
    fun DisplayGroupSelection(
        scope: CoroutineScope,
        attributesUiState: AttributesUiState,
        displayGroupSheetState: SheetState,
        pagerState: PagerState,
        updateDisplayGroupSheet: (Boolean) -> Unit,
        onRaiseEvent: (DomainItemEvents) -> Unit
    ) {
        DisplayGroupSheet(
            sheetState = displayGroupSheetState,
            attributesUiState,
            selectDisplayGroup = { displayGroup ->
                selectDisplayGroup(
                    scope,
                    onRaiseEvent,
                    pagerState,
                    attributesUiState,
                    updateDisplayGroupSheet,
                    displayGroup
                )
            },
            onDismiss = {
                scope.launch { displayGroupSelectionCoroutine(updateDisplayGroupSheet) }
            }
        )
    }

    @Composable
    private fun ShowNonDisplayGroupFields(
        displayGroupList: List<DisplayGroupsDisplayItem>,
        attributesUiState: AttributesUiState,
        onFieldValueChanged: (event: AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
        onUiEvent: (event: AttributeEditorUiEvent) -> Unit
    ) {
        val nonDisplayGroupNeedingParentWidget =
            displayGroupList.filter { displayGroupsItem -> !displayGroupsItem.displayAsTab }
        if (nonDisplayGroupNeedingParentWidget.isNotEmpty()) {
            nonDisplayGroupNeedingParentWidget.forEach { displayGroupsItem ->
                val pageIndex = displayGroupList.indexOf(displayGroupsItem)
                val attributePages = attributesUiState.customFieldPages
                // The index comes from the full group list but is applied to the filtered pages
                // that have show set. The two lists must line up position for position. If there
                // are no pages, fieldList is null.
                val fieldList = attributePages?.filter { it.show }?.get(pageIndex)
                AttributeFields(
                    fields = fieldList?.fields,
                    attributesUiState,
                    onFieldValueChanged,
                    onUiEvent,
                )
            }
        }
    }

    @Composable
    private fun AttributeFields(
        fields: List<String>?,
        attributesUiState: AttributesUiState,
        onFieldValueChanged: (event: AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
        onUiEvent: (event: AttributeEditorUiEvent) -> Unit,
    ) {
        // A null field list draws nothing.
        fields?.forEachIndexed { _, fieldValue ->
            val field = attributesUiState.domainItemAttributes?.get(fieldValue)

            // This skips names with no matching attribute, a null attribute map, and attributes
            // that are not visible.
            if (field?.visible == true) {
                // Keying by column name keeps each attribute's composition state tied to that
                // attribute when the list changes.
                key(field.columnName) {
                    Attribute(
                        field,
                        onFieldValueChanged,
                        onUiEvent,
                        ModusTheme.colors.surface,
                    )
                }
            }
        }
    }
}
