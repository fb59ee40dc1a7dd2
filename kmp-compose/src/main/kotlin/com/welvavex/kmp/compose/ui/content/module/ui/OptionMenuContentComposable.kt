/*
 * Renders the bottom-sheet menu of more actions: a title row with a close control, then the option
 * items, then an outlined cancel button only on wider windows, and finally a bottom spacer. The
 * caller's flags and selected tab index feed getOptionMenuItem, which produces the item list that
 * OptionMenuItemViews draws. Each item tap goes back out through onClick, and both the title row's
 * close control and the cancel button call onCloseMenu, so dismissing the sheet is up to the
 * caller.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContent
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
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
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Holds no state of its own; every value shown comes from the parameters and the current window
 * size each time the function recomposes.
 */
object OptionMenuContentComposable {
    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
    @Composable
    fun OptionMenuContentView(
        parentAppId: String?,
        selectedAppTitle : String,
        selectedTabIndex: Int,
        onCloseMenu : () -> Unit,
        onClick: (Int) -> Unit,
        showAppSwitcher: Boolean,
        supportsOnDemandLoading: Boolean,
        enableConfigSync: Boolean,
        enableFieldValidationSync: Boolean,
        shouldAddSyncActivities: Boolean,
        enableSmartFormsConfigSync: Boolean,
    ) {
        // The width class is passed down so the item views can lay themselves out for the current
        // window width.
        val windowSize = calculateWindowSizeClass().widthSizeClass
        // True for Medium and Expanded widths and false only for Compact, so phones in portrait
        // get no cancel button.
        val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
        Column(
            modifier = Modifier.fillMaxWidth().background(ModusTheme.colors.surfaceContainerLowest).kmpTestTag("optionMenuBottomSheet")
        ) {
            Row(modifier = Modifier.fillMaxWidth().height(60.dp).kmpTestTag("optionMenuBottomSheetTitleContainer"), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                DragHandleWithTitleAndClose(title = com.welvavex.shared.resources.SharedRes.strings.more_actions.text(),
                    showClose = true,
                    onClose = onCloseMenu)
            }
            // Arguments are positional and in a different order from this function's parameters
            // (showAppSwitcher comes before selectedTabIndex), so reordering either signature
            // needs care here.
            val optionMenuItems = getOptionMenuItem(parentAppId,selectedAppTitle,showAppSwitcher,selectedTabIndex,supportsOnDemandLoading,
                enableConfigSync,enableFieldValidationSync,shouldAddSyncActivities,enableSmartFormsConfigSync)
            // Caps the item area at 665dp so that rows do not stretch across wide tablet screens;
            // on narrower screens it simply takes the width it is given.
            Column(
                modifier = Modifier
                    .kmpTestTag("OptionMenuContentContainer")
                    .widthIn(min = 0.dp, max = 665.dp)
                    .padding(bottom = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                OptionMenuItemViews(
                    optionMenuItems = optionMenuItems,
                    windowSize = windowSize,
                    onClick = onClick
                )
            }
            // Compact windows rely on the close control in the title row alone.
            if(isTablet) {
                val buttonModifier =  Modifier
                    .fillMaxWidth()
                    .height(62.dp)
                    .padding(horizontal = 16.dp, vertical = 10.dp)
                // The 62dp height includes the 10dp vertical padding, which leaves about 42dp for
                // the button itself.
                ModusButton(
                    modifier = buttonModifier,
                    text = SharedRes.strings.cancel.text(),
                    onClick = { onCloseMenu() },
                    type = ButtonType.STANDARD,
                    size = ButtonSize.SMALL,
                    style = ButtonStyle.OUTLINE_SECONDARY
                )
            }
            // Height is the top safe-content inset plus 5dp, so a 24dp inset gives a 29dp gap at
            // the bottom of the sheet.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(WindowInsets.safeContent.asPaddingValues().calculateTopPadding() + 5.dp)
            )
        }
    }
}
