/*
 * Renders display groups as tappable list rows that are tinted when they have errors, and provides
 * a full-width primary button. Selecting a row passes that group back to the caller through
 * onDisplayGroupSelected.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.shared.resources.SharedRes

@Composable
fun DisplayGroupList(
    state: List<DisplayGroupsDisplayItem>?,
    onDisplayGroupSelected: (DisplayGroupsDisplayItem) -> Unit
) {
    // A null list draws nothing, and only groups with displayAsTab set are drawn, in list order.
    state?.filter { it.displayAsTab }?.forEach { displayItem ->
        val errorCount = displayItem.errorCount.takeIf { it > 0 }?.toString().orEmpty()
        // An empty string means no errors, so those rows get the plain surface color.
        val backgroundColor = if (errorCount.isNotEmpty()) {
            ModusTheme.colors.errorContainer
        } else {
            ModusTheme.colors.surface
        }
        Column(modifier = Modifier.background(backgroundColor)) {
            CommonListItemView(
                title = displayItem.title,
                errorCount = errorCount,
                onClick = { onDisplayGroupSelected(displayItem) },
                showItemCount = displayItem.showItemCount,
                itemsCount = displayItem.itemsCount,
                chevron_right = SharedRes.images.chevron_right,
                completedCount = displayItem.completedCount,
                displayProgress = displayItem.displayProgress
            )
        }
    }
}

@Composable
fun SingleAction(
    label: String,
    modifier: Modifier = Modifier
        .fillMaxWidth()
        .padding(start = 16.dp, end = 16.dp, bottom = 21.dp),
    showExpandIcon: Boolean = false,
    size: ButtonSize = ButtonSize.DEFAULT,
    onClick: () -> Unit = {}
) {
    // The test tag is added after the caller's modifier, so label "Save" gives the tag
    // "floating_action_Save". A caller-supplied modifier replaces the default padding.
    val modifier = modifier.kmpTestTag("floating_action_$label")
    ModusButton(
        text = label,
        type = ButtonType.STANDARD,
        style = ButtonStyle.PRIMARY,
        modifier = modifier,
        icon = if (showExpandIcon) SharedRes.images.chevron_right else null,
        size = size,
        onClick = onClick
    )
}
