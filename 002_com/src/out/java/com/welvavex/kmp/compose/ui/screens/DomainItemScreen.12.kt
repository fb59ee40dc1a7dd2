package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
private fun BoxScope.SubmitButton(
    onClick: () -> Unit
) {
    // Aligning to BottomCenter needs the BoxScope receiver. Padding after fillMaxWidth keeps the
    // full width and insets the button inside it.
    ModusButton(
        modifier = Modifier
            .fillMaxWidth()
            .align(Alignment.BottomCenter)
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .kmpTestTag("Submit"),
        buttonType = ButtonType.PILL,
        buttonStyle = ButtonStyle.PRIMARY,
        label = text(SharedRes.strings.submit),
        rightIcon = null,
        onClick = onClick
    )
}

@Composable
private fun BoxScope.TakeActionButton(
    onClick: () -> Unit
) {
    // Unlike Submit, this button carries a trailing chevron.
    ModusButton(
        modifier = Modifier
            .fillMaxWidth()
            .align(Alignment.BottomCenter)
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .kmpTestTag("Take Action"),
        buttonType = ButtonType.PILL,
        buttonStyle = ButtonStyle.PRIMARY,
        label = text(SharedRes.strings.take_action),
        rightIcon = SharedRes.images.chevron_right,
        onClick = onClick
    )
}

@Composable
fun DisplayGroupList(
    state: List<DisplayGroupsDisplayItem>?,
    onDisplayGroupSelected: (DisplayGroupsDisplayItem) -> Unit,
    showChevronIcon: Boolean = true
) {
    // A null list draws nothing.
    state?.let {
        // Only groups marked displayAsTab are listed.
        it.filter {
            it.displayAsTab
        }.forEach {
            // Error count is only shown when it is positive
            val errorCount = it.errorCount.takeIf {o -> o > 0 }?.let { "$it" } ?: ""
            // The empty string doubles as the no-error flag: a count of 3 gives "3" and the error
            // background, while 0 or a negative count gives "" and the plain surface.
            Column(
                modifier =
                    Modifier.background(
                        if (errorCount.isNotEmpty())
                            ModusTheme.colors.errorContainer
                        else
                            ModusTheme.colors.surface
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                CommonListItemView(
                    title = it.title,
                    errorRate = errorCount,
                    primaryItemCount = it.showItemCount,
                    itemsCount = it.itemsCount,
                    completedCount = it.completedCount,
                    progress = it.displayProgress,
                    trailingIcon = SharedRes.images.chevron_right,
                    onClick = remember(onDisplayGroupSelected, it) { { onDisplayGroupSelected(it) } }
                )
            }
        }
    }
}
