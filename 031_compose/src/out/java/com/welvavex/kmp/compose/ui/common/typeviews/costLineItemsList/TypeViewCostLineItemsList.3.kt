package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.util.formatCurrency
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Lays out the line items section: the header with its add button, the line item cards and the total.
@Composable
private fun LineItemList(
    scope: CoroutineScope,
    attributeUiState: AttributeUiState,
    state: CommitmentViewState,
    lineItemsToCreateListVisible: MutableState<Boolean>,
    isCreatingNewValue: MutableState<Boolean>,
    onCardClick: (LineItemDisplayItem) -> Unit,
    onCardEdit: (LineItemDisplayItem) -> Unit,
    onCardDelete: (LineItemDisplayItem) -> Unit,
) {

    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(ModusTheme.colors.surface, RoundedCornerShape(10.dp))
                .padding(horizontal = 12.dp, vertical = 5.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ModusText(
                text = SharedRes.strings.commitment_line_item.text(),
                style = ModusTheme.typography.h5,
                color = ModusTheme.colors.onSurface,
            )

            // The button is hidden only when the config explicitly returns false; a null config
            // counts as visible. A non-editable attribute always hides it.
            if (attributeUiState.config?.isAddButtonVisible() != false && (attributeUiState.editable)) {
                // Add button
                IconButton(
                    onClick = remember(attributeUiState, scope, lineItemsToCreateListVisible, isCreatingNewValue) {
                        {
                            // add new line item
                            if (attributeUiState.newValueTemplate != null) {
                                // The click does nothing when newValueTemplate is null. Otherwise
                                // both flags are set together, which opens the list of items to
                                // create in creating mode.
                                scope.launch {
                                    lineItemsToCreateListVisible.value = true
                                    isCreatingNewValue.value = true
                                }
                            }
                        }
                    },
                ) {
                    Icon(
                        imageVector = Icons.Default.Add,
                        tint = ModusTheme.colors.onSurface,
                        contentDescription = "",
                        modifier = Modifier.background(Color.Transparent).size(24.dp),
                    )
                }
            }
        }

        // A null list renders no cards, but the header and total still show.
        state.currentLineItemsDisplayItems?.forEach { lineItemMap ->
            LineItemCard(
                lineItem = lineItemMap,
                isEditable = attributeUiState.editable,
                onEdit =
                    remember(onCardEdit, lineItemMap) {
                        {
                            // Keying on lineItemMap gives each card a callback bound to its own
                            // item. A stale lambda could edit the wrong entry.
                            onCardEdit(lineItemMap)
                        }
                    },
                onDelete =
                    remember(onCardDelete, lineItemMap) {
                        { onCardDelete(lineItemMap) }
                    },
                onClick =
                    remember(onCardClick) {
                        {
                            // This lambda uses the item the card passes in, so it is keyed only on
                            // onCardClick and does not depend on which row it is in.
                            onCardClick(it)
                        }
                    },
            )
            Spacer(modifier = Modifier.height(8.dp))
        }

        // With the spacer after the last card, this leaves a 16dp gap above the total.
        Spacer(modifier = Modifier.height(8.dp))

        ModusText(
            text = "Total: ${state.totalPrice.formatCurrency()}",
            modifier = Modifier.padding(bottom = 5.dp),
            color = ModusTheme.colors.onSurface,
        )
    }
}
