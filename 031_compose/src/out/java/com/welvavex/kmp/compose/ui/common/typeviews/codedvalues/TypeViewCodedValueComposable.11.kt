/*
 * Renders one row of a multi-select choice list: a tappable label area with the item's display
 * name, followed by a themed checkbox. Both the label area and the checkbox report a new checked
 * value through onCheckedChange. checkedState holds what the checkbox shows, and it is reset from
 * item.isChecked whenever the caller supplies a different flag.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData

@Composable
internal fun MultiSelectChoiceListItem(
    item: BottomSheetChoiceListItemData,
    onCheckedChange: (Boolean) -> Unit,
) {
    val checked = item.isChecked
    // Local checked state, recreated whenever the item's checked flag changes.
    var checkedState = remember(checked) { mutableStateOf(item.isChecked) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
            .padding(horizontal = 16.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Toggles from the local state, so when checkedState is false a tap reports true. It does
        // not write checkedState, so the checkbox changes only once the caller passes an item with
        // the new isChecked.
        val onClick = remember(checkedState, item, onCheckedChange) {
            {
                onCheckedChange.invoke(!checkedState.value)
            }
        }

        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .clickable(onClick = onClick),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null displayName is shown as empty text, and the weight lets the label take the
            // width left over after the fixed spacer.
            Text(
                text = item.displayName ?: "",
                modifier = Modifier.weight(1f),
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.body2,
            )
            Spacer(Modifier.size(16.dp))
        }
        // The test tag embeds displayName as it is, so a null name yields a tag ending in null.
        Checkbox(
            checked = checkedState.value,
            onCheckedChange = remember(checkedState, item, onCheckedChange) {
                {
                    // Writes the local state first so the box shows the new value at once, before
                    // the caller's item catches up.
                    checkedState.value = it
                    onCheckedChange.invoke(it)
                }
            },
            modifier = Modifier.fillMaxHeight().kmpTestTag("codedValueChoiceListCheckBox_${item.displayName}"),
            colors = CheckboxDefaults.colors(
                checkedColor = ModusTheme.colors.primary,
                uncheckedColor = ModusTheme.colors.modusUnselectedTint,
                checkmarkColor = Color.White
            )
        )
    }
}
