package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.MR.strings
import com.welvavex.kmp.compose.theme.ModusIcons
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.borderStrokeNormalColor
import com.welvavex.kmp.compose.ui.common.H6Bold
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource

/**
 * Card row for one line item: the title on the left and an optional "more actions" button on the
 * right.
 */
@Composable
private fun LineItemCard(
    lineItemDisplayItem: LineItemDisplayItem,
    showMoreActions: Boolean = true,
    onMoreActionsClick: (LineItemDisplayItem) -> Unit,
    onClick: (LineItemDisplayItem) -> Unit,
) {
    val cardColorElevation = CardDefaults.cardElevation(defaultElevation = 3.dp)
    val cardShape = RoundedCornerShape(10.dp)
    val cardColor = CardDefaults.cardColors(containerColor = ModusTheme.colors.surface)
    val cardBorder = BorderStroke(1.dp, borderStrokeNormalColor)
    Card(
        onClick = remember(onClick, lineItemDisplayItem) { { onClick(lineItemDisplayItem) } },
        shape = cardShape,
        colors = cardColor,
        elevation = cardColorElevation,
        border = cardBorder
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(9.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives the title all width left after the spacer and the 40dp action slot,
            // so long titles wrap instead of pushing the button off the card.
            Box(
                modifier = Modifier
                    .weight(weight = 1f),
                contentAlignment = Alignment.TopStart,
            ) {
                Column(
                    modifier = Modifier
                        .padding(all = 4.dp)
                        .fillMaxWidth()
                        .wrapContentHeight(),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                    ) {

                        H6Bold(text = lineItemDisplayItem.lineItemTitle)
                    }
                }
            }
            Spacer(modifier = Modifier.width(13.dp))
            // The 40dp slot is laid out even when showMoreActions is false, so titles get the same
            // width on cards with and without the button.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(shape = CircleShape),
                contentAlignment = Alignment.Center
            ) {
                if (showMoreActions) {
                    // This clickable sits inside the clickable Card; taps on it go to
                    // onMoreActionsClick, not onClick.
                    ElevatedCard(
                        onClick = remember(lineItemDisplayItem, onMoreActionsClick) { { onMoreActionsClick(lineItemDisplayItem) } },
                        colors = CardDefaults.elevatedCardColors(containerColor = ModusTheme.colors.secondaryButtonEnabledBackgroundColor)
                    ) {
                        Icon(
                            modifier = Modifier
                                .size(24.dp)
                                .align(alignment = Alignment.CenterHorizontally),
                            painter = painterResource(ModusIcons.More),
                            tint = ModusTheme.colors.secondaryButtonIconColor,
                            contentDescription = stringResource(strings.more_actions),
                        )
                    }
                }
            }
        }
    }
}
