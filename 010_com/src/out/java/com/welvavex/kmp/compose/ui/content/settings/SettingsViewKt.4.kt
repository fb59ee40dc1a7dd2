package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.data.model.SettingsButtonSubItem
import com.welvavex.kmp.compose.data.model.SettingsSubItemWithModusAccordian
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusAccordion
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.RowDimensions

// Two settings sub-item composables that lay out a title and optional description
// inside a row, and an accordion or a button for the item. The title and subtitle
// content composables used here are declared elsewhere in this file:
// @Composable private fun settingsSubItemWithModusAccordianTitle(item: SettingsSubItemWithModusAccordian)
// @Composable private fun settingsButtonSubItemTitle(item: SettingsButtonSubItem)
// @Composable private fun settingsButtonSubItemSubtitle(item: SettingsButtonSubItem)
@Composable
fun RowScope.SettingsSubItemWithModusAccordian(item: SettingsSubItemWithModusAccordian) {
    Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ProvideTextStyle(ModusTheme.typography.body1) { settingsSubItemWithModusAccordianTitle(item) }
        ModusAccordion(
            modifier = Modifier.padding(vertical = 8.dp),
            buttonText = item.subtitle,
        ) {
            // onClick may be null; the accordion click then does nothing.
            item.onClick?.invoke()
        }
    }
}

@Composable
fun RowScope.SettingsButtonSubItem(item: SettingsButtonSubItem) {
    // weight(1f) lets the text column take the width left over after the button measures, so the
    // button keeps its natural size at the row end and a long title wraps instead of pushing it
    // out.
    Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ProvideTextStyle(ModusTheme.typography.body1) { settingsButtonSubItemTitle(item) }
        // Spacer and subtitle appear only together, so a title alone gets no trailing gap.
        if (item.subtitle != null) {
            Spacer(modifier = Modifier.height(RowDimensions.settingsListItemDescriptionSpacing))
            ProvideTextStyle(ModusTheme.typography.body2) { settingsButtonSubItemSubtitle(item) }
        }
    }
    // Emitted after the Column in the same RowScope, so it sits to the right of the text. Lookups
    // by the "textSubItemButton" tag depend on that exact string.
    ModusButton(
        modifier = Modifier.kmpTestTag("textSubItemButton"),
        text = item.buttonText,
        leadingIcon = null,
        size = ButtonSize.X_SMALL,
        style = ButtonStyle.OUTLINE_PRIMARY,
        onClick = item.onClick,
    )
}
