package com.welvavex.kmp.compose.ui.common.typeviews.countTotal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes

import dev.icerock.moko.resources.compose.painterResource

// Read-only view: the label above the count and total containers, split by a divider.
@Composable
fun ReadOnlyViewComposable(displayItem: TypeViewCountTotalDisplayItem) {
    // The minimum height matches a text field's, so this read-only row is no shorter than an
    // editable input.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = TextFieldDefaults.MinHeight)
            .padding(bottom = 4.dp)
            .kmpTestTag("typeViewReadOnlyContainerView"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(bottom = 3.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = displayItem.label,
                modifier = Modifier
                    .padding(vertical = 4.dp)
                    .kmpTestTag("typeViewInputReadOnlyLabel"),
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h6
            )
            // The row fills the column, so the two weights divide the full width.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // Both value boxes take weight 1f, so count and total split the width left after
                // the fixed-width divider equally, keeping the slash midway between them.
                Box(
                    modifier = Modifier.weight(1f)
                ) {
                    CountTextReadOnlyContainer(displayItem)
                }
                // Center the forward slash divider
                Box(
                    modifier = Modifier
                        .padding(start = 20.dp, end = 20.dp, bottom = 4.dp)
                        .align(Alignment.Bottom)
                ) {
                    // The divider box aligns to the row bottom while the value boxes align to the
                    // top, so the slash stays level with the bottom of the values even when they
                    // differ in height.
                    Icon(
                        painter = painterResource(SharedRes.images.ic_forward_slash),
                        contentDescription = "Forward Slash Divider",
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
                Box(
                    modifier = Modifier.weight(1f)
                ) {
                    TotalTextReadOnlyContainer(displayItem)
                }
            }
        }
    }
}
