package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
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

// Card content for a single line item: its title, description,
// total price and, when actions are shown, the edit and delete image buttons.
@Composable
private fun ColumnScope.LineItemCardContent(
    lineItemDisplayItem: LineItemDisplayItem,
    showActions: Boolean,
    onEditClick: (LineItemDisplayItem) -> Unit,
    onDeleteClick: (LineItemDisplayItem) -> Unit
) {
    Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
        ModusText(
            text = lineItemDisplayItem.title,
            modifier = Modifier.fillMaxWidth(),
            color = ModusTheme.colors.onSurface
        )
        ModusText(
            text = lineItemDisplayItem.description,
            modifier = Modifier.fillMaxWidth(),
            color = ModusTheme.colors.onSurface
        )

        // The top padding separates the price and action row from the description.
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 5.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            ModusText(
                text = formatCurrency(lineItemDisplayItem.totalPrice),
                color = ModusTheme.colors.onSurface
            )
            if (showActions) {
                // The weighted spacer takes all free width, so the edit and delete buttons sit
                // together at the end. Without it, SpaceBetween would spread three children and
                // leave the edit button floating in the middle.
                Spacer(modifier = Modifier.weight(1f))

                // The click lambda is remembered, keyed on both the callback and the item. A new
                // item or callback builds a new lambda, so a click never reports a stale item.
                // Between those changes the same lambda instance is reused.
                RoundedImageButton(
                    modifier = Modifier.padding(end = 8.dp),
                    imageVector = painterResource(SharedRes.images.ic_edit),
                    buttonSize = 32.dp,
                    contentDescription = stringResource(SharedRes.strings.edit),
                    onClick = remember(onEditClick, lineItemDisplayItem) { { onEditClick(lineItemDisplayItem) } }
                )

                RoundedImageButton(
                    imageVector = painterResource(SharedRes.images.delete_outline),
                    buttonSize = 32.dp,
                    contentDescription = stringResource(SharedRes.strings.delete),
                    onClick = remember(onDeleteClick, lineItemDisplayItem) { { onDeleteClick(lineItemDisplayItem) } }
                )
            }
        }
    }

}
