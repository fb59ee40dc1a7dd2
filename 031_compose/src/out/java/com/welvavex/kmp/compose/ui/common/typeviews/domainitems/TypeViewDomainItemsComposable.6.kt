/*
 * Renders the header and rows of a list of domain items, and turns user actions into
 * AttributeEditorUiEvent values passed to a shared onUiEvent callback. Nothing here holds its own
 * state: each composable reads AttributeUiState and sends an event, and the screen changes only
 * when a new AttributeUiState is passed back in. The toolbar chooses which controls to show from
 * the config flags, the related items and the multi-select state. The two row renderers wrap the
 * item and position row composables and add the attribute's columnName to most of the events they
 * forward.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.domainitems

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.MultiSelectUiState
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource

// Toolbar above the domain item list with filter, sort and multi-select controls.
// It is only shown when an add button, filter, sort or view-on-map item is present.
@Composable
private fun AllFilterBar(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit
) {
    val isMultiSelect = attributeUiState.multiSelect
    val isMultiSelectModeEnabled = attributeUiState.multiSelectUiState.modeEnabled
    // A null config gives false for both the filter flag and the sort flag, so their controls stay
    // hidden.
    val isFilterAllowed = attributeUiState.config?.showFilter ?: false
    val isSortAllowed = attributeUiState.config?.showSort ?: false
    // Despite its name, this is a Boolean: it is true when at least one converted display item has
    // showViewOnMap set.
    val displayItemList = convertToDomainItemListDisplayItems(attributeUiState.relatedDomainItems)
        .any { it.showViewOnMap }
    // For example, three ids in selectedDomainItemIds give a count of 3, which goes into the
    // "selected" string below.
    val totalSelectedItemsCount = attributeUiState.multiSelectUiState.selectedDomainItemIds.size


    // When all four conditions are false, nothing is drawn, not even the 48dp row, so the list
    // begins without a toolbar gap.
    if (attributeUiState.showAddButton || isFilterAllowed || isSortAllowed || displayItemList) {
        // The height is fixed at 48dp and includes the 12dp bottom padding; the children line up
        // at the top.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .padding(start = 12.dp, end = 12.dp, top = 0.dp, bottom = 12.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            if (isFilterAllowed) {
                //Filter Composable.
                IconButton(
                    onClick = {},
                    modifier = Modifier.kmpTestTag("AllFilterIcon"),
                ) {
                    Icon(
                        painter = painterResource(SharedRes.images.ic_filter),
                        contentDescription = null
                    )
                }
            }

            if (isSortAllowed) {
                //Sort Composable
                SortByChip {}
            }

            // This block and the one below both need isMultiSelect and depend on opposite values
            // of modeEnabled. While the mode is on, the count text shows; while it is off, the
            // button shows; with isMultiSelect false, neither shows.
            if (isMultiSelect && isMultiSelectModeEnabled) {
                ModusText(
                    text = if (attributeUiState.columnName == "assetToInspect") {
                        text(SharedRes.strings.assets_selected, totalSelectedItemsCount)
                    } else {
                        text(SharedRes.strings.activities_selected, totalSelectedItemsCount)
                    },
                    color = ModusTheme.colors.onSurface,
                    style = ModusTheme.typography.body2.copy(fontWeight = FontWeight.Bold)
                )
            }

            if (isMultiSelect && !isMultiSelectModeEnabled) {
                // The isNullOrEmpty check must come first so that the [0] index is never read on a
                // null or empty list. Only the first group is checked, so when it is empty the
                // button stays hidden even if later groups have items.
                if (!attributeUiState.relatedDomainItems.isNullOrEmpty() && attributeUiState.relatedDomainItems[0].domainItemList.isNotEmpty()) {
                    // Inside the Row scope, the weighted spacer takes the free width and pushes
                    // the button to the end of the row.
                    Spacer(modifier = Modifier.weight(1f))
                    // Tapping the button only sends a request with modeEnabled true and
                    // shouldStartAnimation false. The bar switches to the count text once the
                    // updated multiSelectUiState comes back through attributeUiState.
                    ModusButton(
                        text = text(SharedRes.strings.multi_select),
                        iconPainter = SharedRes.images.ic_multi_select,
                        buttonSize = ButtonSize.X_SMALL,
                        buttonType = ButtonType.PILL,
                        buttonStyle = ButtonStyle.PRIMARY_VARIANT,
                        onClickEvent = {
                            onUiEvent(
                                AttributeEditorUiEvent.MultiSelectModeToggleEvent(
                                    attributeName = attributeUiState.columnName,
                                    multiSelectUiState = MultiSelectUiState(
                                        modeEnabled = true,
                                        shouldStartAnimation = false
                                    )
                                )
                            )
                        },
                    )
                }
            }
        }
    }
}

/**
 * Draws one domain item row and maps each row callback to an event tagged with columnName, except
 * the view-on-map event, which carries only the id and bounds. A plain click always sends
 * isNewRebut = false. The row also gets the multi-select flag and selected ids, so it can show
 * checkbox state, and a check change is reported per item id.
 */
@Composable
private fun DomainItemType(
    attributeUiState: AttributeUiState,
    displayItem: DomainItemListDisplayItem,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    domainState: DomainItemCaptureContext,
    taskTitle: String
) {
    DomainItemListItemComposable(
        uiState = displayItem,
        taskTitle = taskTitle,
        onClickEvent = { domainItemId ->
            onUiEvent(
                AttributeEditorUiEvent.OpenDomainItemEvent(
                    attributeName = attributeUiState.columnName,
                    domainItemId = domainItemId,
                    isNewRebut = false
                )
            )
        },
        onLongPressEvent = { domainItemId ->
            onUiEvent(
                AttributeEditorUiEvent.DomainItemLongPressEvent(
                    attributeName = attributeUiState.columnName,
                    domainItemId = domainItemId
                )
            )
        },
        onViewOnMapEvent = { domainItemId, geoBounds ->
            onUiEvent(
                AttributeEditorUiEvent.ViewDomainItemOnMapEvent(domainItemId, geoBounds)
            )
        },
        isMultiSelectModeEnabled = attributeUiState.multiSelectUiState.modeEnabled,
        selectedItemIds = attributeUiState.multiSelectUiState.selectedDomainItemIds,
        onCheckChanged = { domainItemId ->
            onUiEvent(
                AttributeEditorUiEvent.CheckedDomainItemChangeEvent(
                    attributeName = attributeUiState.columnName,
                    domainItemId = domainItemId
                )
            )
        },
        domainState = domainState,
    )
}

/**
 * Draws one position row, which has more callbacks than a domain item row: opening an item
 * (passing on the row's newRebut flag), clicking an image, downloading the original attachment,
 * deleting an attachment, and view-on-map. Every event except view-on-map is tagged with
 * columnName. Lambda arguments are passed to the events by name, so their positional order, such
 * as resultId before activityId in the image click, does not have to match the event's parameter
 * order.
 */
@Composable
private fun PositionItemType(
    attributeUiState: AttributeUiState,
    displayItem: DomainItemListDisplayItem,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    previousResultImageUrl: String,
) {
    // showEditIcon is true only when domainItemServiceUiState equals Finalized; in every other
    // service state the edit icon is hidden.
    PositionItemListItemComposable(
        attributeName = attributeUiState.columnName,
        uiState = displayItem,
        onClickEvent = { domainItemId, newRebut ->
            onUiEvent(
                AttributeEditorUiEvent.OpenDomainItemEvent(
                    attributeName = attributeUiState.columnName,
                    domainItemId = domainItemId,
                    isNewRebut = newRebut
                )
            )
        },
        onImageClickEvent = { resultId, activityId, originalImageUrl, imageUrl, shouldOpenFullScreen ->
            onUiEvent(
                AttributeEditorUiEvent.ImageClickEvent(
                    attributeName = attributeUiState.columnName,
                    activityId = activityId,
                    resultId = resultId,
                    originalImageUrl = originalImageUrl,
                    imageUrl = imageUrl,
                    shouldOpenFullScreen = shouldOpenFullScreen
                )
            )
        },
        onDownloadOriginalAttachment = { resultId, attachment, attachmentId, previousImageUrl ->
            onUiEvent(
                AttributeEditorUiEvent.DownloadOriginalAttachmentEvent(
                    attributeName = attributeUiState.columnName,
                    resultId = resultId,
                    attachment = attachment,
                    attachmentId = attachmentId,
                    previousImageUrl = previousImageUrl
                )
            )
        },
        previousResultUrl = previousResultImageUrl,
        onDeleteImageEvent = { result, attachment ->
            onUiEvent(
                AttributeEditorUiEvent.DeleteAttachmentEvent(
                    attributeName = attributeUiState.columnName,
                    result = result,
                    activityP360Attachment = attachment
                )
            )
        },
        onViewOnMapEvent = { id, geoBounds ->
            onUiEvent(
                AttributeEditorUiEvent.ViewDomainItemOnMapEvent(id, geoBounds)
            )
        },
        showEditIcon = attributeUiState.domainItemServiceUiState == DomainItemServiceUiState.Finalized,
        permissionKey = attributeUiState.permissionKey
    )
}
