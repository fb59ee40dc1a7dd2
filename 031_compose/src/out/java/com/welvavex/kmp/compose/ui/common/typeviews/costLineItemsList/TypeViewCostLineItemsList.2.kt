package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.borderStrokeNormalColor

/**
 * Only the resting elevation; the other card states keep CardDefaults values.
 */
private val LINE_ITEM_CARD_ELEVATION = 3.dp

/**
 * Displays a single line item as a styled card.
 *
 * @param lineItemDisplayItem The line item data to display
 * @param showActions Whether the edit and delete actions are shown
 * @param onEditClick Callback when edit button is clicked
 * @param onDeleteClick Callback when delete button is clicked
 * @param onClick Callback when the card is clicked
 */
@Composable
private fun LineItemCard(
    lineItemDisplayItem: LineItemDisplayItem,
    showActions: Boolean = true,
    onEditClick: (LineItemDisplayItem) -> Unit,
    onDeleteClick: (LineItemDisplayItem) -> Unit,
    onClick: (LineItemDisplayItem) -> Unit,
) {
    // Supplies the container color; the border color comes from a separate import.
    val moduleTheme = ModusTheme
    // The click lambda is remembered with the item and callback as keys, so Card gets the same
    // lambda across recompositions until either changes, and a click always reports the item
    // currently shown.
    Card(
        elevation = CardDefaults.cardElevation(defaultElevation = LINE_ITEM_CARD_ELEVATION),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = moduleTheme.colors.surface),
        border = BorderStroke(1.dp, borderStrokeNormalColor),
        onClick = remember(lineItemDisplayItem, onClick) { { onClick(lineItemDisplayItem) } },
    ) {
    }
}
