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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.util.formatCurrency
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Lays out the cost line items section: header with add button, item cards and total.
@Composable
private fun LineItemList(
    viewModel: CommitmentViewModel,
    scope: CoroutineScope,
    attributeUiState: AttributeUiState,
    state: CommitmentViewState,
    lineItemsToCreateListVisible: MutableState<Boolean>,
    isCreatingNewValue: MutableState<Boolean>,
    isMoreActionsVisible: MutableState<Boolean>,
    onCardClick: (LineItemDisplayItem) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth()
            .background(color = ModusTheme.colors.surface, RoundedCornerShape(10.dp))
            .padding(horizontal = 12.dp, vertical = 5.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ModusText(
                text = text(SharedRes.strings.commitment_line_item),
                style = ModusTheme.typography.h5,
                color = ModusTheme.colors.onSurface,
            )

            // The add button is hidden only when the config sets isAddButtonVisible to false or
            // the attribute is not editable; a missing config or a null flag both show it.
            if ((attributeUiState.config?.isAddButtonVisible == null || attributeUiState.config?.isAddButtonVisible == true) && attributeUiState.editable) {
                // Keyed on its inputs so the click lambda keeps the same identity across
                // recompositions and changes only when one of these values changes.
                val onAddItem = remember(
                    attributeUiState,
                    scope,
                    lineItemsToCreateListVisible,
                    isCreatingNewValue
                ) {
                    {
                        // Without a new value template a tap does nothing, so no create list
                        // opens.
                        if (attributeUiState.newValueTemplate != null) {
                            scope.launch {
                                lineItemsToCreateListVisible.value = true
                                isCreatingNewValue.value = true
                            }
                        }
                    }
                }
                IconButton(onClick = onAddItem) {
                    Icon(Icons.Filled.Add, contentDescription = "Add Cost Line Item")
                }
            }
        }

        // A null list draws no cards; the header and total still show.
        state.currentLineItemsDisplayItems?.forEach { item ->
            // Edit is allowed based on the attribute's editable flag.
            val isEditable = attributeUiState.editable

            LineItemCard(
                item = item,
                isEditable = isEditable,
                onEdit = remember(viewModel, isMoreActionsVisible) {
                    { given ->
                        viewModel.setSelectedLineItemDisplayItem(
                            given
                        )
                        // The selection is stored before the more actions flag is raised, so those
                        // actions refer to this item.
                        isMoreActionsVisible.value = true
                    }
                },
                onItemClick = remember(onCardClick) {
                    { given ->
                        onCardClick(given)
                    }
                }
            )
            Spacer(modifier = Modifier.height(8.dp))
        }
        // Together with the spacer after each card, the last card sits 16dp above the total.
        Spacer(modifier = Modifier.height(8.dp))
        // The total is shown even when there are no line items.
        ModusText(
            text = "Total: ${state.totalPrice.formatCurrency()}",
            color = ModusTheme.colors.onSurface,
            modifier = Modifier.padding(bottom = 5.dp)
        )
    }
}
