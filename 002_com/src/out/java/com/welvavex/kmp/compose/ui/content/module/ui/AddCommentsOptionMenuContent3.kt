/*
 * Renders the body of an add-comments option menu: an "add comment" row, a "request comment" row
 * and, on wider windows, a cancel button. The owner builds it with two callbacks and calls invoke
 * from inside a ColumnScope. Tapping a row reports that row's id through onClick, and the cancel
 * button calls onClose. The window size class is read on each composition to decide whether the
 * cancel button is shown.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContent
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.data.model.SettingsItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.SimpleOptionMenuRowItem
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.stringResource

/**
 * onClick receives the itemId of the tapped entry from AddCommentsOptionMenu.AddCommentsMenuItems.
 * onClose is only reachable through the cancel button, so it never fires on compact widths.
 */
private class AddCommentsOptionMenuContent(
    private val onClose: () -> Unit, private val onClick: (Int) -> Unit
) {
    @Composable
    fun invoke(columnScope: ColumnScope) {
        val windowSizeClass = calculateWindowSizeClass()
        // Any width class other than Compact, meaning Medium or Expanded, counts as a tablet here.
        val isTablet = windowSizeClass.widthSizeClass != WindowWidthSizeClass.Compact

        with(columnScope) {
            Column(
                modifier = Modifier.fillMaxWidth()
                    .background(color = ModusTheme.colors.surfaceContainerLowest)
                    .kmpTestTag("addCommentsOptionMenuBottomSheet"),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {


                // The list is rebuilt on every composition because the titles come from the
                // composable stringResource, so the labels follow the current locale.
                val optionMenuItems = listOf(
                    SettingsItem(
                        AddCommentsOptionMenu.AddCommentsMenuItems.ADD_COMMENT.itemId,
                        SharedRes.images.ic_add,
                        stringResource(SharedRes.strings.add_comment)
                    ),
                    SettingsItem(
                        AddCommentsOptionMenu.AddCommentsMenuItems.REQUEST_COMMENT.itemId,
                        SharedRes.images.ic_forum,
                        stringResource(SharedRes.strings.request_comment)
                    )
                )

                // Width is capped at 665dp so the rows stay readable on wide screens. Center
                // alignment places that capped column in the middle of the full-width parent.
                Column(
                    modifier = Modifier.kmpTestTag("OptionMenuContentContainer")
                        .widthIn(min = 0.dp, max = 665.dp).padding(bottom = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    for (optionMenuItem in optionMenuItems) {
                        // The lambda ignores the itemId it is given and forwards
                        // optionMenuItem.id, which is captured from the current loop pass, so each
                        // row reports its own id.
                        SimpleOptionMenuRowItem.SimpleOptionMenuRowItem(
                            item = optionMenuItem,
                            onItemClick = { itemId ->
                                onClick.invoke(optionMenuItem.id)
                            },
                            rowItemStringRes = optionMenuItem.title
                        )
                    }
                }

                // Cancel Button for Tablets
                if (isTablet) {
                    // The 62dp height includes 10dp of vertical padding on each side, which leaves
                    // 42dp for the small outlined button itself.
                    ModusButton(
                        text = text(SharedRes.strings.cancel),
                        modifier = Modifier.fillMaxWidth().height(62.dp)
                            .padding(horizontal = 16.dp, vertical = 10.dp),
                        size = ButtonSize.SMALL,
                        type = ButtonType.STANDARD,
                        buttonStyle = ButtonStyle.OUTLINE_SECONDARY,
                        onButtonClick = {
                            onClose.invoke()
                        }
                    )
                }
                // The spacer's height is the top safe-content inset plus 5dp. For example, a 24dp
                // status bar inset gives a 29dp gap below the menu, and no inset gives 5dp.
                Spacer(
                    Modifier.fillMaxWidth().height(
                        WindowInsets.safeContent.asPaddingValues()
                            .calculateTopPadding() + 5.dp
                    )
                )
            }
        }
    }
}
