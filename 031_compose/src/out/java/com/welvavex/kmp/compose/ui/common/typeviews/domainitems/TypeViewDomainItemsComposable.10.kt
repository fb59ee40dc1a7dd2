/*
 * Renders one row of a related domain item list from a DomainItemListDisplayItem, with all
 * interaction passed back to the caller through onUiEvent and onViewOnMap. The row's look depends
 * on three flags: selectable and multiSelectMode decide whether the selection tint and checkbox
 * appear, and isCreate turns off the action and attachment footers. Selection is not stored here.
 * The checkbox sends an UpdateMultiSelectDomainItem event, and the row shows the new state only
 * when the caller passes back a changed isSelected.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.domainitems

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.LocalModusColors
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ui.ActionFooterComposable

// Draws a single related domain item row: a text column with optional badges, a
// title, subtitle and detail lines, the footer that fits the item's card data,
// and a selection checkbox in multi-select mode.
@Composable
fun RelatedDomainItemListItem(
    modifier: Modifier = Modifier,
    selectable: Boolean,
    attributeUiState: AttributeUiState,
    isSelected: Boolean,
    onUiEvent: (UiEvent) -> Unit,
    onViewOnMap: (Long) -> Unit,
    domainItemDisplayItem: DomainItemListDisplayItem,
    multiSelectMode: Boolean,
    isCreate: Boolean,
    attributeColumnName: String,
) {

    Row(
        modifier = modifier.let {
            // The tint is applied only when all three flags are true. A selected row with
            // multiSelectMode off keeps the plain modifier passed in by the caller.
            if (selectable && multiSelectMode && isSelected) {
                // This is the navigation button tint at 20% alpha, so the text stays readable over
                // the highlight.
                it.background(LocalModusColors.current.modusNavigationButtonTint.copy(alpha = 0.2f))
            } else {
                it
            }
        },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) lets the text column take the width left over after the checkbox, so the
        // checkbox is never pushed off the row.
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
        ) {
            // The FlowRow and its 16dp top padding appear only when there is at least one badge.
            // Rows without badges start straight at the title block.
            if (domainItemDisplayItem.badges.isNotEmpty()) {
                FlowRow(
                    modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 0.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The badge list is filtered again here. If no badge passes the check, an
                    // empty FlowRow with its padding still appears.
                    domainItemDisplayItem.badges.forEach { item ->
                        if (item.canShowBadge && item.badgeItems.isNotEmpty()) {
                            // A badge is drawn only when canShowBadge is true and it has at least
                            // one badge item.
                            NavigateToPreviousOrNextDomainItemComposable(item)
                        }
                    }
                }
            }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            // With softWrap off, the text does not wrap at the row's width. Long titles are cut
            // off with an ellipsis, and maxLines limits how many lines can show.
            Text(
                text = domainItemDisplayItem.title,
                modifier = Modifier.kmpTestTag("domainItemListItemTitleTag"),
                color = ModusTheme.colors.onSurface,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 2,
                style = ModusTheme.typography.h4,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = domainItemDisplayItem.description,
                modifier = Modifier.kmpTestTag("domainItemListItemSubTitleTag"),
                color = ModusTheme.colors.onSurfaceVariant,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
                style = ModusTheme.typography.h5,
            )
            Spacer(Modifier.height(4.dp))
            // Empty detail strings are skipped, so they leave no blank lines. Every detail line
            // shares one test tag, so tests see them as a list.
            domainItemDisplayItem.details.forEach { item ->
                if (item.isNotEmpty()) {
                    Text(
                        text = item,
                        modifier = Modifier.kmpTestTag("domainItemListItemDetailsTag"),
                        color = ModusTheme.colors.onSurface,
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                        style = ModusTheme.typography.body,
                    )
                }
            }
        }
            // The footer is chosen in this order: action items, then attachment items, then the
            // plain related footer. If cardFooter has both action and attachment items and
            // isCreate is false, only the action footer appears. When isCreate is true, the plain
            // footer is always used.
            if (
                domainItemDisplayItem.cardFooter?.actionItems != null
                && !isCreate
            ) {
                ActionFooterComposable(
                    attributeUiState = attributeUiState,
                    onUiEvent = onUiEvent,
                    domainItemDisplayItem = domainItemDisplayItem,
                    attributeColumnName = attributeColumnName,
                    onViewOnMap = onViewOnMap,
                    multiSelectMode = multiSelectMode,
                )
            } else if (domainItemDisplayItem.cardFooter?.attachmentItems != null && !isCreate) {
                // This branch runs only after the condition above found attachmentItems non-null,
                // and the !! depends on that.
                AttachmentDomainItemFooter(
                    onUiEvent = onUiEvent,
                    attributeColumnName = attributeColumnName,
                    domainItemDisplayItem = domainItemDisplayItem,
                    entity = domainItemDisplayItem.cardFooter?.attachmentItems!!,
                )
            } else {
                RelatedDomainItemFooter(
                    domainItemDisplayItem,
                    onViewOnMap,
                )
            }
        }
        // This uses the same selectable and multiSelectMode check as the tint, so the checkbox and
        // the highlight appear together.
        if (selectable && multiSelectMode) {
            // checked follows isSelected, not the click itself. The lambda is remembered with
            // onUiEvent, attributeUiState and the display item as keys, so it is rebuilt only when
            // one of those changes. The event carries domainItemId, the new checked value and the
            // whole display item.
            Checkbox(
                checked = isSelected,
                onCheckedChange = remember(onUiEvent, attributeUiState, domainItemDisplayItem) {
                    { checked ->
                        onUiEvent.invoke(
                            AttributeUiEvent.UpdateMultiSelectDomainItem(
                                domainAttributeState = attributeUiState,
                                item = MultiSelectItem(domainItemDisplayItem.domainItemId, checked, domainItemDisplayItem),
                            ),
                        )
                    }
                },
                modifier = Modifier.align(Alignment.Top),
            )
        }
    }
}
