package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircleOutline
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.util.formatCurrency
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.launch

// Draws the line item list for the commitment view: a header row with an add
// button, the item cards, and the running total.
@Composable
private fun LineItemList(
    viewModel: CommitmentViewModel,
    displayItem: TypeViewCostLineItemsListDisplayItem,
    attributeUiState: AttributeUiState,
    state: CommitmentViewState,
    lineItemsToCreateListVisible: MutableState<Boolean>,
    isCreatingNewValue: MutableState<Boolean>,
    isMoreActionsVisible: MutableState<Boolean>,
    bottomSheetState: SheetState,
    onCardClick: (LineItemDisplayItem) -> Unit
) {
    // Coroutines launched here are cancelled when this composable leaves the composition.
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(ModusTheme.colors.surface, RoundedCornerShape(10.dp))
            .padding(horizontal = 12.dp, vertical = 5.dp)
    ) {
        Row(horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth()) {

            ModusText(
                text = SharedRes.strings.commitment_line_item.text(),
                style = ModusTheme.typography.h5,
                color = ModusTheme.colors.onSurface
            )

            // The add button shows unless the config hides it explicitly
            if (attributeUiState.config?.isAddButtonVisible ?: true && attributeUiState.editable) {
                IconButton(onClick = {
                    attributeUiState.newValueTemplate?.let {
                        scope.launch {
                            // Both flags flip on each press, so a second press reverses the first.
                            lineItemsToCreateListVisible.value = !lineItemsToCreateListVisible.value
                            isCreatingNewValue.value = !isCreatingNewValue.value
                        }
                    }
                },
                    content = { Icon(
                        imageVector = Icons.Filled.AddCircleOutline,
                        contentDescription = "Add",
                        tint = ModusTheme.colors.onSurface
                    ) }
                )
            }
        }

        // A null list draws no cards, but the header and total still show.
        state.currentLineItemsDisplayItems?.forEach { lineItemsDisplayItem ->

            LineItemCard(
                lineItemDisplayItem = lineItemsDisplayItem,
                editable = attributeUiState.editable,
                onMoreClick = {
                    scope.launch {
                        // The selected value is set before the sheet flag changes, so the sheet's
                        // actions apply to the tapped item.
                        viewModel.state.selectedValue = it
                        // Reads the sheet's visibility at tap time, so a tap while the sheet is
                        // showing sets the flag false instead of reopening it.
                        isMoreActionsVisible.value = bottomSheetState.isVisible.not()
                    }
                },
                onItemClick = {
                    onCardClick.invoke(it)
                }
            )
            Spacer(modifier = Modifier.height(8.dp))
        }
        // With cards, this adds to the last card's spacer for a 16dp gap above the total. With no
        // cards, the gap is 8dp.
        Spacer(modifier = Modifier.height(8.dp))
        // The total comes from state.totalPrice, not from summing the cards shown.
        ModusText(
            text = "Total: ${formatCurrency(state.totalPrice)}",
            modifier = Modifier.padding(bottom = 5.dp),
            color = ModusTheme.colors.onSurface
        )
    }
}
