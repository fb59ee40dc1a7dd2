package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.RoundedImageButton
import com.welvavex.kmp.util.formatCurrency
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource

// Card body: title, description, and a row with the total price and an optional more-actions button.
@Composable
private fun ColumnScope.lineItemCardContent(
    lineItemDisplayItem: LineItemDisplayItem,
    showMoreActions: Boolean,
    onMoreActionsClick: (LineItemDisplayItem) -> Unit,
) {
    Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
        ModusText(
            modifier = Modifier.fillMaxWidth(),
            text = lineItemDisplayItem.title,
            color = ModusTheme.colors.onSurface,
        )
        ModusText(
            modifier = Modifier.fillMaxWidth(),
            text = lineItemDisplayItem.description,
            color = ModusTheme.colors.onSurface,
        )
        // SpaceBetween puts the price at the start and the button at the end. The 5.dp top padding
        // separates this row from the description.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = 5.dp,
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            ModusText(
                text = lineItemDisplayItem.totalPrice.formatCurrency(),
                color = ModusTheme.colors.onSurface,
            )
            // When showMoreActions is false, the row holds only the price. SpaceBetween then
            // leaves the price at the start.
            if (showMoreActions) {
                // The click lambda is remembered with onMoreActionsClick and the item as keys. It
                // is rebuilt only when either changes, so it always reports the item this card
                // currently shows.
                RoundedImageButton(
                    contentDescription = stringResource(SharedRes.strings.more_actions),
                    imageRes = painterResource(SharedRes.images.ic_more_vertical),
                    imageSize = 32.dp,
                    onClicked = remember(onMoreActionsClick, lineItemDisplayItem) {
                        {
                            onMoreActionsClick(lineItemDisplayItem)
                        }
                    },
                )
            }
        }
    }
}

// Selects the line item for editing and opens the more-actions sheet.
private fun selectLineItemForEdit(
    viewModel: CommitmentViewModel,
    isMoreActionsVisible: MutableState<Boolean>,
    item: LineItemDisplayItem,
) {
    // The selection event is raised before the visibility flag is set. The flag carries no item,
    // so the chosen item reaches the view model only through this event.
    viewModel.raiseEvent(CommitmentViewEvent.SelectLineItemToEdit(item))
    isMoreActionsVisible.value = true
}

/**
 * Passes the tapped item to onCardClick unchanged.
 */
private fun handleCardClick(
    onCardClick: (LineItemDisplayItem) -> Unit,
    item: LineItemDisplayItem,
) {
    onCardClick(item)
}
