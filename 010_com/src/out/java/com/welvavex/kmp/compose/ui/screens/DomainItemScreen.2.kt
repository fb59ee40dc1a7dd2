package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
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
    // A null state draws nothing. Only items with displayAsTab set become rows, and they keep
    // their list order.
    val listOfTabs = state?.filter { it.displayAsTab }
    listOfTabs?.forEach { item ->
        // Only a positive error count is shown; it also highlights the row.
        val errorCount = item.errorCount.takeIf { it > 0 }?.toString() ?: ""
        val backgroundColor =
            if (errorCount.isNotEmpty()) ModusTheme.colors.errorContainer else ModusTheme.colors.surface
        Column(
            modifier = Modifier
                .background(backgroundColor),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            CommonListItemView(
                title = item.title,
                badge = errorCount,
                showItemCount = item.showItemCount,
                itemsCount = item.itemsCount,
                completedCount = item.completedCount,
                showProgress = item.displayProgress,
                rightIcon = SharedRes.images.chevron_right,
                itemSelected = { onDisplayGroupSelected(item) },
            )
        }
    }
}

/**
 * A caller-supplied modifier replaces the default full width and padding entirely. The test tag is
 * still appended to it.
 */
@Composable
fun SingleAction(
    label: String,
    modifier: Modifier = Modifier
        .fillMaxWidth()
        .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 21.dp),
    showExpandIcon: Boolean = false,
    size: ButtonSize = ButtonSize.DEFAULT,
    onClick: () -> Unit = {}
) {
    ModusButton(
        label,
        modifier = modifier.kmpTestTag("floating_action_${label}"),
        rightIcon = if (showExpandIcon) SharedRes.images.chevron_right else null,
        size = size,
        type = ButtonType.STANDARD,
        style = ButtonStyle.PRIMARY,
        onClick = onClick,
    )
}
