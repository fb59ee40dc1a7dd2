/*
 * Shows a modal bottom sheet with two choices, adding a comment or requesting one, and reports the
 * choice to the caller as an integer id. Content builds the rows from the AddCommentsMenuItems
 * ids, draws each through SimpleOptionMenuRowItem, and passes a tap to onClick with that row's id.
 * Dismissing the sheet, the drag-handle close control and, on non-compact widths, a Cancel button
 * all call onClose. The caller owns the SheetState, and this code never hides the sheet itself.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContent
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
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
import com.welvavex.kmp.compose.ui.ModalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.common.SimpleOptionMenuRowItem
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.stringResource

object AddCommentsOptionMenu {
    // Define menu items
    enum class AddCommentsMenuItems(val itemId: Int) {
        /**
         * The itemId, not the ordinal, is what reaches onClick, so ADD_COMMENT sends 0 and
         * REQUEST_COMMENT sends 1. Callers tell the rows apart only by this number, so the values
         * must stay distinct.
         */
        ADD_COMMENT(0),
        REQUEST_COMMENT(1)
    }

    /**
     * The sheet state is passed in and only handed to ModalBottomSheet, so opening and closing
     * after a choice is up to the caller.
     */
    @OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
    @Composable
    fun Content(sheetState: SheetState, onClose: () -> Unit, onClick: (Int) -> Unit) {
        // Insets come from the ModalBottomSheetWindowInsetsHack composition local, so the sheet's
        // content padding follows whatever value is provided at the call site.
        ModalBottomSheet(
            onDismissRequest = onClose,
            sheetState = sheetState,
            dragHandle = {
                DragHandleWithTitleAndClose(
                    title = SharedRes.strings.add.text(),
                    showClose = true,
                    onClose = onClose
                )
            },
            contentWindowInsets = { ModalBottomSheetWindowInsetsHack.current }
        ) {
            // Any width class other than Compact counts as a tablet, so Medium and Expanded widths
            // both get the Cancel button. The check runs inside the sheet content, so it is
            // evaluated again on each recomposition.
            val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(color = ModusTheme.colors.surfaceContainerLowest)
                    .kmpTestTag("addCommentsOptionMenuBottomSheet")
            ) {
                // List order is display order: the add row comes before the request row. The
                // labels are resolved through stringResource on every recomposition.
                val optionMenuItems = listOf(
                    SettingsItem(
                        AddCommentsMenuItems.ADD_COMMENT.itemId,
                        SharedRes.images.ic_add,
                        stringResource(SharedRes.strings.add_comment)
                    ),
                    SettingsItem(
                        AddCommentsMenuItems.REQUEST_COMMENT.itemId,
                        SharedRes.images.ic_forum,
                        stringResource(SharedRes.strings.request_comment)
                    )
                )
                // Width is capped at 665dp, so on a wide window the rows stop growing past that.
                // The rows are centered inside this container and spaced 8dp apart.
                Column(
                    modifier = Modifier
                        .kmpTestTag("OptionMenuContentContainer")
                        .widthIn(min = 0.dp, max = 665.dp)
                        .padding(bottom = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // A tap only reports the id and does not call onClose. A caller that wants the
                    // sheet to close after a choice must do it in its onClick handler.
                    optionMenuItems.forEach { optionMenuItem ->
                        SimpleOptionMenuRowItem.SimpleOptionMenuRowItem(
                            item = optionMenuItem,
                            onClick = { onClick(optionMenuItem.id) }
                        )
                    }
                }
                //If tablet, add Cancel button
                if (isTablet) {
                    // The padding is applied after height(62.dp), so it comes out of that height:
                    // 62 minus 10dp top and 10dp bottom leaves 42dp for the button itself.
                    ModusButton(
                        text = SharedRes.strings.cancel.text(),
                        trailingIcon = null,
                        size = ButtonSize.SMALL,
                        type = ButtonType.STANDARD,
                        style = ButtonStyle.OUTLINE_SECONDARY,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(62.dp)
                            .padding(horizontal = 16.dp, vertical = 10.dp),
                        onClick = onClose
                    )
                }
                // Spacer sized by the top safe-content inset plus 5dp
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(
                            WindowInsets.safeContent.asPaddingValues().calculateTopPadding() + 5.dp
                        )
                )
            }
        }
    }
}
