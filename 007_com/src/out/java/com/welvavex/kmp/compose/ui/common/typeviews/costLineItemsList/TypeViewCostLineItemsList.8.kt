/*
 * Renders cost line items as clickable cards, each showing a title, a description and a
 * currency-formatted total price, with an optional more-actions button. LineItemList composes one
 * LineItemCard per entry in displayItem.lineItems and always shows that button. Tapping it sets
 * isMoreActionsVisible to true, raises SelectLineItemToEdit on the view model, then launches a
 * coroutine that hides the bottom sheet. A tap on the card itself goes to onCardClick.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SheetState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.RoundedImageButton
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.util.formatCurrency
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.launch

/**
 * The whole card is a clickable Surface that reports its own item, and the default onClick does
 * nothing.
 */
@Composable
fun LineItemCard(
    lineItemDisplayItem: LineItemDisplayItem,
    showMoreActions: Boolean,
    onMoreActionsClick: (LineItemDisplayItem) -> Unit,
    onClick: (LineItemDisplayItem) -> Unit = {},
) {
    Surface(onClick = { onClick(lineItemDisplayItem) }) {
        Column(
            Modifier
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            ModusText(
                lineItemDisplayItem.title,
                modifier = Modifier.fillMaxWidth(),
                color = ModusTheme.colors.onSurface,
            )
            ModusText(
                lineItemDisplayItem.description,
                modifier = Modifier.fillMaxWidth(),
                color = ModusTheme.colors.onSurface,
            )
            // SpaceBetween puts the price at the start and the button at the end, and vertical
            // centering lines the text up with the 32dp icon.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 5.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {

                ModusText(
                    formatCurrency(lineItemDisplayItem.totalPrice),
                    color = ModusTheme.colors.onSurface
                )

                // When this flag is false, the row holds only the price.
                if (showMoreActions) {
                    RoundedImageButton(
                        painter = painterResource(SharedRes.images.ic_more_vertical),
                        iconSize = 32.dp,
                        contentDescription = stringResource(SharedRes.strings.more_actions),
                        onClick = {
                            onMoreActionsClick(lineItemDisplayItem)
                        }
                    )
                }
            }
        }
    }
}

/**
 * Each card's more-actions tap changes shared screen state (the visibility flag, the view model's
 * selection and the sheet), while a plain card tap is only forwarded to the caller.
 */
@Composable
fun LineItemList(
    viewModel: CommitmentViewModel,
    displayItem: TypeViewCostLineItemsListDisplayItem,
    attributeUiState: AttributeUiState,
    state: CommitmentViewState,
    lineItemsToCreateListVisible: MutableState<Boolean>,
    isCreatingNewValue: MutableState<Boolean>,
    isMoreActionsVisible: MutableState<Boolean>,
    bottomSheetState: SheetState,
    onCardClick: (LineItemDisplayItem) -> Unit,
) {
    // The scope is needed because SheetState.hide is a suspend function, and coroutines launched
    // in it are cancelled when this composable leaves composition.
    val scope = rememberCoroutineScope()
    Column {
        // Items are composed in list order inside a plain Column, and an empty list gives an empty
        // column.
        displayItem.lineItems.forEach { lineItemDisplayItem ->
            LineItemCard(
                lineItemDisplayItem = lineItemDisplayItem,
                showMoreActions = true,
                onMoreActionsClick = {
                    isMoreActionsVisible.value = true
                    viewModel.raiseEvent(CommitmentViewEvent.SelectLineItemToEdit(it))
                    scope.launch {
                        // The flag and event are set synchronously before this suspend call
                        // starts, so they take effect even if hiding is cancelled.
                        bottomSheetState.hide()
                    }
                },
                onClick = {
                    onCardClick(it)
                }
            )
        }
    }
}
