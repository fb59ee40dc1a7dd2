/*
 * Renders the editor for a domain-item attribute from an AttributeUiState. It derives a display
 * item from that state and works out whether an error or warning may show. If the first item is an
 * associated form, it delegates to a form list. Otherwise it shows at most one message, then a
 * filter bar, then a scrollable list of the converted items. User actions go out through
 * onUiEvent.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.domainitems

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.DomainItemAttributeType
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.ui.common.typeviews.FieldErrorText
import com.welvavex.kmp.compose.ui.common.typeviews.FieldWarningText
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.module.RelatedDomainItemDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable
import com.welvavex.kmp.util.info

@Composable
fun TypeViewDomainItemsComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
) {
    // Rebuilt from attributeUiState on every recomposition, so all values below follow the latest
    // state.
    val domainItemDisplayItem = createTypeViewDomainItemDisplayItem(attributeUiState)
    // Both flags are remembered with showError, showWarning and the read-only state as keys, so
    // they are recomputed whenever those change in attributeUiState.
    // A read-only view never shows either message.
    val showError = remember(domainItemDisplayItem.showError, domainItemDisplayItem.isReadOnlyView()) { mutableStateOf(domainItemDisplayItem.showError && !domainItemDisplayItem.isReadOnlyView()) }
    val showWarning = remember(domainItemDisplayItem.showWarning, domainItemDisplayItem.isReadOnlyView()) { mutableStateOf(domainItemDisplayItem.showWarning && !domainItemDisplayItem.isReadOnlyView()) }
    // The converted items feed the list content and are also one of its remember keys.
    val filteredDisplayItems = convertToDomainItemListDisplayItems(domainItemDisplayItem.domainItems)
    // Copies the selected ids into a List used as a remember key; keys compare by equals, so an
    // equal set of ids does not rebuild the list content.
    val selectedDomainItemIds = attributeUiState.multiSelectUiState.selectedDomainItemIds.toList()

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
        propagateMinConstraints = false
    ) {
        // Only the first item decides the branch, and it must be a RelatedDomainItemDisplayItem or
        // the cast throws. An empty list always takes the else branch.
        if (domainItemDisplayItem.domainItems.isNotEmpty() && (domainItemDisplayItem.domainItems[0] as RelatedDomainItemDisplayItem).attributeType == DomainItemAttributeType.ASSOCIATED_FORMS) {
            /*If the type view contains forms instead of domain items list it's still part of the domain item view but needs a different list.*/
            RelatedDomainItemFormListItem(
                componentsDisplayItem = attributeUiState,
                onUiEvent = onUiEvent,
                domainItems = domainItemDisplayItem.domainItems,
                domainItemAttribute = domainItemDisplayItem.attributeColumnName
            )
        } else {
            // Logs the raw error text and the computed warning flag on each recomposition of this
            // branch.
            info("TypeViewDomainItemsComposable: errorState=${domainItemDisplayItem.errorText}, warningState=${showWarning.value}")
            // Needs both the computed flag and non-empty text; for example, showError true with
            // empty errorText renders nothing.
            if (showError.value && domainItemDisplayItem.errorText.isNotEmpty()) {
                FieldErrorText(
                    errorText = domainItemDisplayItem.errorText,
                    label = "${domainItemDisplayItem.label}-typeViewStringErrorText",
                    showError = showError.value
                )
            }

            // Skipped whenever an error is shown, so at most one message appears. It is composed
            // whenever warning text exists, and showWarning is passed on for FieldWarningText to
            // use; with showError false, warningText non-empty and showWarning false, it is still
            // composed with showWarning = false.
            if (!showError.value && domainItemDisplayItem.warningText.isNotEmpty()) {
                FieldWarningText(
                    warningText = domainItemDisplayItem.warningText,
                    label = "${domainItemDisplayItem.label}-typeViewDomainItemsWarningText",
                    showWarning = showWarning.value
                )
            }


            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.End,
            ) {

                // Receives the full state and event callback so filter changes go out through
                // onUiEvent.
                AllFilterBar(attributeUiState, onUiEvent)
                /*Below is to render the list of all the domain items satisfying the selected attribute filter values and search query of specific text*/
                LazyListScrollable(
                    modifier = Modifier.fillMaxSize().kmpTestTag("childDomainItemList").
                        padding(start = 12.dp, top = 0.dp, end = 12.dp, bottom = 56.dp),
                    state = rememberLazyListState(),
                    verticalArrangement = Arrangement.spacedBy(5.dp),
                    content = remember(filteredDisplayItems, selectedDomainItemIds, attributeUiState, domainItemDisplayItem, onUiEvent) {
                        { typeViewDomainItemsComposableLambda2(filteredDisplayItems, selectedDomainItemIds, attributeUiState, domainItemDisplayItem, onUiEvent) }
                    }
                )
            }
        }

    }
}
