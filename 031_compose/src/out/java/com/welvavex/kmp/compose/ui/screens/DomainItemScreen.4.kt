/*
 * Builds the display-group picker and renders the attribute fields of a domain item.
 * DisplayGroupSelection wires two remembered callbacks into the group sheet: picking a group
 * closes the sheet, scrolls the pager and raises a change event. ShowNonDisplayGroupFields picks
 * out the groups not shown as tabs and passes each group's field names to AttributeFields, which
 * draws the visible attributes.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Composables that pick display groups and lay out the attribute fields of a domain item.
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
        // The remember keys rebuild the lambda whenever the scope, pager, state or either callback
        // changes, so the lambda never holds stale values.
        val onDisplayGroupItemSelected = remember(
            scope,
            onRaiseEvent,
            pagerState,
            attributesUiState,
            updateDisplayGroupSheet
        ) {
            { item: DisplayGroupsDisplayItem ->
                updateDisplayGroupSheet(false)
                // animateScrollToPage is a suspend call, so it is launched in the coroutine scope;
                // the event on the next step is raised at once, without waiting for the scroll.
                scope.launch {
                    // A null group list scrolls to page 0.
                    pagerState.animateScrollToPage(attributesUiState.displayGroupList?.indexOf(item) ?: 0)
                }
                onRaiseEvent(DomainItemEvents.OnDisplayGroupChanged(item))
            }
        }
        val onDismissDisplayGroupSheet = remember(
            scope,
            updateDisplayGroupSheet
        ) {
            {
                // The sheet update runs inside a launched coroutine, so it happens after this
                // callback returns.
                scope.launch {
                    updateDisplayGroupSheet(false)
                }
                // Without this, the lambda would return the Job from launch; Unit gives it the
                // type () -> Unit.
                Unit
            }
        }

        DisplayGroupSheet(
            displayGroupSheetState,
            attributesUiState,
            onDisplayGroupItemSelected,
            onDismissDisplayGroupSheet
        )
    }

    @Composable
    private fun ShowNonDisplayGroupFields(
        displayGroupList: List<DisplayGroupsDisplayItem>,
        attributesUiState: AttributesUiState,
        onFieldValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
    ) {
        val nonDisplayGroupList =
            displayGroupList.filter { it.displayAsTab.not() }
        if (nonDisplayGroupList.isNotEmpty()) {
            // Maps each group to its position in the full list: for groups [A(tab), B, C], this
            // gives [1, 2]. Equal items map to the first match.
            val nonDisplayGroupIds = nonDisplayGroupList.map {
                displayGroupList.indexOf(it)
            }
            nonDisplayGroupIds.forEach { id ->
                val customFieldPage =
                    attributesUiState.customFieldPages?.filter { it.show }?.get(id)
                AttributeFields(customFieldPage?.fields, attributesUiState, onFieldValueChanged, onUiEvent)
            }
        }
    }

    @Composable
    private fun AttributeFields(
        fields: List<String>?,
        attributesUiState: AttributesUiState,
        onFieldValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
        onUiEvent: (AttributeEditorUiEvent) -> Unit
    ) {
        // Field names with no entry in domainItemAttributes are skipped.
        fields?.forEach innerScope@{ attributeName ->
            attributesUiState.domainItemAttributes?.get(attributeName)?.let { field ->
                if (field.visible) {
                    // Keying by column name keeps each attribute's composition state tied to that
                    // attribute when the field list changes order.
                    key(field.columnName) {
                        Attribute(
                            attribute = field,
                            onFieldValueChanged = onFieldValueChanged,
                            onUiEvent = onUiEvent,
                            attributeBackgroundColor = ModusTheme.colors.surface
                        )
                    }
                }
            }
        }
    }
}
