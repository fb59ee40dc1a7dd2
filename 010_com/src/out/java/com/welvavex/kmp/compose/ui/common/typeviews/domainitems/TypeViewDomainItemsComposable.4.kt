/*
 * Renders cards for domain items related to an attribute, and each card reports taps to the caller
 * as AttributeEditorUiEvent values. RelatedDomainItemCard shows a clickable row with a chevron.
 * Below a divider it adds an alert section when the item is deleted or its link is not independent
 * of location. It also has a bottom sheet of associated-forms quick actions, driven by a saveable
 * visibility flag, a sheet state and a coroutine scope. RelatedDomainItemListItem is a simpler
 * card without the sheet, passing the attribute state, event callback and map callback on to its
 * alert section.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.domainitems

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.util.QuickActionConfigUtil
import com.welvavex.kmp.compose.modus.ModusCard
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ui.MoreActionsSheet
import kotlinx.coroutines.launch

@Composable
fun RelatedDomainItemCard(
    domainItemDisplayItem: DomainItemListDisplayItem,
    attributeColumnName: String,
    index: Int,
    onUiEvent: (AttributeEditorUiEvent) -> Unit
) {
    // skipPartiallyExpanded = true makes the sheet open straight to full height, with no
    // half-height stop.
    val moreActionsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // rememberSaveable keeps the flag across configuration changes. The flag, sheet state and
    // scope are all passed to RelatedDomainItemAlerts, and nothing else in this function sets the
    // flag to true.
    val showMoreActionsSheet = rememberSaveable { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // The description is built from the index, so index 3 gives "relatedDomainItem-3" and each
    // card in a list gets a distinct label. A tap sends the item id together with the attribute
    // column name.
    ModusCard(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        contentDescription = "relatedDomainItem-$index",
        onClick = {
            onUiEvent(
                AttributeEditorUiEvent.DomainItemSelectedEvent(
                    domainItemId = domainItemDisplayItem.domainItemId,
                    attributeColumnName = attributeColumnName
                )
            )
        }
    ) {
        Column {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the item all width left after the chevron, keeping the icon at
                // the right edge.
                DomainItemListItem(
                    domainItem = domainItemDisplayItem,
                    modifier = Modifier.weight(1f)
                )
                Icon(
                    imageVector = Icons.Default.ChevronRight,
                    contentDescription = null, // accessibility handled by onClick
                    modifier = Modifier.padding(end = 12.dp)
                )
            }

            // Deleted alert and linkIndependentOfLocation alert
            if (domainItemDisplayItem.isDeletedDomainItem || !domainItemDisplayItem.linkIndependentOfLocation) {
                HorizontalDivider()

                RelatedDomainItemAlerts(
                    domainItemDisplayItem = domainItemDisplayItem,
                    scope = scope,
                    moreActionsSheetState = moreActionsSheetState,
                    showMoreActionsSheet = showMoreActionsSheet
                )
            }
        }
    }

    // The sheet is composed only while the flag is true and this list has entries, so an empty
    // list shows no sheet even when the flag is set.
    val associatedFormsQuickActions =
        QuickActionConfigUtil.getAssociatedFormsQuickActionConfig().listActions
    if (showMoreActionsSheet.value &&
        associatedFormsQuickActions.isNotEmpty()
    ) {
        // hide() suspends, so it runs in the scope, and the flag is cleared only after it returns.
        // That way the sheet leaves composition after its closing animation rather than
        // mid-animation. The keys rebuild the lambda if any of them changes.
        val closeSheet = remember(moreActionsSheetState, showMoreActionsSheet, scope) {
            {
                scope.launch {
                    moreActionsSheetState.hide()
                    showMoreActionsSheet.value = false
                }
            }
        }

        // Every selection closes the sheet first. Only the draft quick action then emits
        // DraftRequestedEvent, using the item id as featureId and the column name as the linked
        // column; any other action name just closes. The keys stop the callback from holding a
        // stale item or column.
        val onSelect = remember(closeSheet, onUiEvent, domainItemDisplayItem, attributeColumnName) {
            fun(actionName: String) {
                closeSheet()
                if (actionName ==
                    QuickActionType.QA_TYPE_DRAFT
                ) {
                    onUiEvent(
                        AttributeEditorUiEvent.DraftRequestedEvent(
                            featureId = domainItemDisplayItem.domainItemId,
                            linkedWithAttributeColumnName = attributeColumnName
                        )
                    )
                }
            }
        }

        // Remembered on onSelect, so the lambda keeps its identity across recompositions while
        // onSelect is unchanged.
        val onOptionSelected =
            remember(onSelect) {
                { it: String -> onSelect(it) }
            }

        // Drops the Job returned by closeSheet so the callback fits () -> Unit.
        val onClose: () -> Unit = remember(closeSheet) {
            { closeSheet() }
        }

        MoreActionsSheet(
            sheetState = moreActionsSheetState,
            onOptionSelected = onOptionSelected,
            quickActions = associatedFormsQuickActions,
            onClose = onClose
        )
    }
}

@Composable
fun RelatedDomainItemListItem(
    attributeUiState: AttributeUiState,
    domainItemDisplayItem: DomainItemListDisplayItem,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onViewOnMap: (id: Long) -> Unit,
    attributeColumnName: String,
    index: Int,
    isCreate: Boolean
) {
    // Unlike the card above, the selection event also carries isDraft from the item, and ModusCard
    // gets no modifier or shape.
    ModusCard(
        contentDescription = "relatedDomainItem-$index",
        onClick = {
            onUiEvent(
                AttributeEditorUiEvent.DomainItemSelectedEvent(
                    domainItemId = domainItemDisplayItem.domainItemId,
                    attributeColumnName = attributeColumnName,
                    isDraft = domainItemDisplayItem.isDraftDomainItem()
                )
            )
        }
    ) {
        Column {
            // The draft label follows the item's draft status, while the deleted label is always
            // off here.
            DomainItemListItem(
                domainItem = domainItemDisplayItem,
                showDraftLabel = domainItemDisplayItem.isDraftDomainItem(),
                showDeletedLabel = false
            )

            // The deleted check takes isCreate. The alert section appears under a divider when
            // that check is true or the link is not independent of location.
            if (domainItemDisplayItem.isDeletedDomainItem(isCreate) ||
                !domainItemDisplayItem.linkIndependentOfLocation
            ) {
                HorizontalDivider()

                RelatedDomainItemAlerts(
                    attributeUiState = attributeUiState,
                    domainItemDisplayItem = domainItemDisplayItem,
                    onUiEvent = onUiEvent,
                    attributeColumnName = attributeColumnName,
                    onViewOnMap = onViewOnMap
                )
            }
        }
    }
}
