package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.modus.ModusCard
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

// Draws a card with either the summary fields or the first fields of an item,
// and an optional delete button.
@Composable
private fun JsonCard(
    summaryDisplayFields: List<String>?,
    displayItem: Map<String, AttributeUiState>,
    showDeleteButton: Boolean,
    onClick: () -> Unit,
    onDelete: () -> Unit,
    performAction: (AttributeEditorUiEvent) -> Unit,
) {
    // Remembered per card, so the open flag survives recomposition.
    val popUpState = remember { mutableStateOf(false) }
    ModusCard(
        onClick,
        "domainItemListItemContainerTag"
    ) {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Weight 1f gives the column the width left beside the 56dp delete button.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A null or empty summary list both fall back to the first fields, so the card
                // body is never left empty.
                if (summaryDisplayFields?.isNotEmpty() == true) {
                    CardContentSummaryDisplayFields(summaryDisplayFields, displayItem, performAction)
                } else {
                    CardContentFirstXFields(displayItem, performAction)
                }
            }
            if (showDeleteButton) {
                // Clicking only sets popUpState; onDelete is not called here but handed to the
                // icon content with that state.
                IconButton(
                    modifier = Modifier
                        .size(56.dp)
                        .padding(0.dp),
                    onClick = { popUpState.value = true },
                ) { JsonCardDeleteIconContent(popUpState, onDelete) }
            }
        }
    }
}
