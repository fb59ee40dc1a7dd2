package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.borderStrokeNormalColor

// A bordered card that shows one cost line item and calls onClick with it when tapped.
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun LineItemCard(
    lineItemDisplayItem: LineItemDisplayItem,
    showMoreActions: Boolean = true,
    onMoreActionsClick: (LineItemDisplayItem) -> Unit,
    onClick: (LineItemDisplayItem) -> Unit,
) {
    val cornerRadius = 10.dp
    // The click lambda is remembered on both onClick and the item, so recomposition reuses it, and
    // a changed item still reports the new item rather than a stale one.
    Card(
        shape = RoundedCornerShape(cornerRadius),
        border = BorderStroke(1.dp, borderStrokeNormalColor),
        elevation = 3.dp,
        onClick = remember(onClick, lineItemDisplayItem) { { onClick.invoke(lineItemDisplayItem) } },
    ) {
        // A null status falls back to a transparent highlight, so items without a status show no
        // colored top edge.
        Box(
            modifier = Modifier
                .topBorderHighlight(color = lineItemDisplayItem.status?.color ?: Color.Transparent)
                .padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
        }
    }
}
