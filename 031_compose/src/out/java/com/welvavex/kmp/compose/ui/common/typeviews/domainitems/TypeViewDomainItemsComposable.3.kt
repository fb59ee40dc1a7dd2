/*
 * Two composables draw a related domain item inside an attribute editor and turn taps into
 * AttributeEditorUiEvent values sent through onUiEvent. RelatedDomainItemCard shows a link icon,
 * the display value and an overflow button. The overflow button opens a bottom sheet of quick
 * actions; a saveable flag tracks whether the sheet is open, and a remembered coroutine scope runs
 * its show and hide animations. RelatedDomainItemListItem has two modes. In multi-select mode, a
 * card tap or a checkbox toggles only items listed as selectable; in normal mode, a tap selects
 * the item and an icon can open it on a map.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.domainitems

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.util.QuickActionConfigUtil
import com.welvavex.kmp.compose.modus.*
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
    // rememberSaveable keeps the open flag across recreation, while the sheet state itself is only
    // remembered.
    var showMoreActionsSheet by rememberSaveable { mutableStateOf(false) }
    // show() and hide() suspend while they animate, so they need a scope tied to this composition.
    val scope = rememberCoroutineScope()

    // This selection event carries no draft flag, unlike the one sent by
    // RelatedDomainItemListItem.
    ModusCard(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .fillMaxWidth(),
        onClick = {
            onUiEvent(
                AttributeEditorUiEvent.DomainItemSelectedEvent(
                    domainItemDisplayItem.domainItemId,
                    attributeColumnName
                )
            )
        },
        shape = RoundedCornerShape(12.dp),
        testTag = "relatedDomainItem-$index",
        content = {
            Box(
                modifier = Modifier.padding(16.dp),
                contentAlignment = Alignment.Center
            ) {
                // The tag comes from displayValue, so two items with equal text share it; the
                // card's index-based tag tells them apart.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("value-${domainItemDisplayItem.displayValue}"),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    ModusIcon(
                        size = 16.dp,
                        painter = painterResource(color = ModusTheme.colors.Global.action.primary, resource = Res.drawable.ic_is_link),
                    )
                    ModusText(
                        modifier = Modifier.padding(8.dp),
                        fontLevel = FontLevel.BodyMedium,
                        value = domainItemDisplayItem.displayValue
                    )
                    ModusIconButton(
                        icon = painterResource(color = ModusTheme.colors.Global.content.secondary, resource = Res.drawable.ic_overflow),
                        onClick = {
                            scope.launch {
                                // The flag is set only after show() returns, because both steps
                                // run in order in the same coroutine.
                                moreActionsSheetState.show()
                                showMoreActionsSheet = true
                            }
                        },
                        disabled = false,
                        size = ModusIconSizes.Medium,
                        variant = IconButtonVariant.Text
                    )
                }
            }
        }
    )

    // The quick actions are read again on each recomposition. If the list is empty, the sheet is
    // never composed even while the flag is true, so tapping overflow shows nothing.
    val listActions = QuickActionConfigUtil.getAssociatedFormsQuickActionConfig().listActions
    if (showMoreActionsSheet && listActions.isNotEmpty()) {
        // The hide animation is awaited before the flag is cleared, so MoreActionsSheet leaves
        // composition only once it is hidden.
        val onClose: () -> Unit = {
            scope.launch {
                moreActionsSheetState.hide()
                showMoreActionsSheet = false
            }
        }
        // onClose only launches the hide, so the quick action event is sent while the sheet is
        // still animating out.
        val onOptionSelected : (String) -> Unit = {
            onClose()
            onUiEvent(
                AttributeEditorUiEvent.QuickActionSelectedEvent(
                    quickAction = it,
                    domainItemId = domainItemDisplayItem.domainItemId,
                    domainItemName = domainItemDisplayItem.displayValue,
                    attributeName = attributeColumnName
                )
            )

        }
        // The trailing lambda handles dismissal and uses the same onClose path as a chosen option.
        MoreActionsSheet(
            moreActionsSheetState,
            { onOptionSelected(it) },
            listActions
        ) {
            onClose()
        }
    }
}

@Composable
fun RelatedDomainItemListItem(
    attributeUiState: AttributeUiState,
    domainItemDisplayItem: DomainItemListDisplayItem,
    isSelected: Boolean,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    multiSelectMode: Boolean,
    onViewOnMap: (Long) -> Unit,
    attributeColumnName: String,
    index: Int,
    isCreate: Boolean
) {
    // This set decides selectability: items not in it show a disabled icon, and card taps on them
    // are ignored in multi-select mode.
    val isSelectable = attributeUiState.multiSelectUiState.selectableDomainItemIds.contains(domainItemDisplayItem.domainItemId)

    ModusCard(
        testTag = "relatedDomainItem-$index",
        onClick = {
            if (multiSelectMode) {
                // In multi-select mode, a tap on a non-selectable item is dropped without any
                // event.
                if (isSelectable) {
                    onUiEvent(
                        AttributeEditorUiEvent.MultiSelectCheckBoxToggleEvent(
                            attributeUiState.columnName,
                            domainItemDisplayItem.domainItemId
                        )
                    )
                }
            } else {
                // isDraftDomainItem is passed along so the handler can treat draft items
                // differently.
                onUiEvent(
                    AttributeEditorUiEvent.DomainItemSelectedEvent(
                        domainItemDisplayItem.domainItemId,
                        attributeColumnName,
                        domainItemDisplayItem.isDraftDomainItem
                    )
                )
            }
        }
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(16.dp)
        ) {
            if (multiSelectMode) {
                if (isSelectable) {
                    // The checkbox and the card tap send the same toggle event keyed by
                    // attributeUiState.columnName, so either one flips the selection.
                    ModusCheckbox(
                        checked = isSelected,
                        onCheckChange = {
                            onUiEvent(
                                AttributeEditorUiEvent.MultiSelectCheckBoxToggleEvent(
                                    attributeUiState.columnName,
                                    domainItemDisplayItem.domainItemId
                                )
                            )
                        },
                        testTag = "DomainItemCheckbox-${domainItemDisplayItem.displayValue}"
                    )
                } else {
                    ModusIcon(
                        painter = painterResource(Res.drawable.ic_checkbox_cannot),
                        color = ModusTheme.colors.Global.content.disabled,
                        size = 24.dp
                    )
                }
            } else {
                // The relation state picks both the icon and its tint: link with primary for
                // related items, unlink with secondary otherwise.
                val isRelated = domainItemDisplayItem.isRelated()
                val icon = if (isRelated) {
                    painterResource(Res.drawable.ic_is_link)
                } else {
                    painterResource(Res.drawable.ic_unlink)
                }
                val color = if (isRelated) {
                    ModusTheme.colors.Global.action.primary
                } else {
                    ModusTheme.colors.Global.content.secondary
                }
                // The map button is left out while creating and for draft items, so the row then
                // starts with the text. The icon and color are still computed.
                if (!isCreate && !domainItemDisplayItem.isDraftDomainItem)
                    ModusIconButton(
                        icon = icon,
                        disabled = false,
                        onClick = {onViewOnMap(domainItemDisplayItem.domainItemId)},
                        variant = IconButtonVariant.Text,
                        size = ModusIconSizes.Large,
                        testTag = "Related" + domainItemDisplayItem.domainItemId.toString().replace("\"", "") + "Icon",
                        colorScheme = color
                    )
            }
            // The text fills the remaining width, and its start padding separates it from the icon
            // or checkbox.
            ModusText(
                value = domainItemDisplayItem.displayValue,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 8.dp)
            )
        }
    }
}
