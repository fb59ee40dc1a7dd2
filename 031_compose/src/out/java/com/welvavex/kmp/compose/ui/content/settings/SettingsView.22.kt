/*
 * Two settings-list entries, each drawn as a weighted text column inside a caller's Row. One shows
 * a title above an accordion whose taps go to the item's optional handler. The other shows a body1
 * label, an optional subtitle and, after the column, a small outlined button. Both extend
 * RowScope, so they can only be called within a Row.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.data.model.SettingsButtonSubItem
import com.welvavex.kmp.compose.data.model.SettingsSubItemWithModusAccordian
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusAccordion
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.RowDimensions

@Suppress("FunctionName")
@Composable
fun RowScope.SettingsSubItemWithModusAccordian(item: SettingsSubItemWithModusAccordian) {

    // weight(1f) makes the column fill the row width left over by any sibling children.
    Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start

    ) {
        // The body1 style applies only to the title; the accordion is outside this block and does
        // not inherit it.
        ProvideTextStyle(ModusTheme.typography.body1) {
            Text(text = item.title)
        }
        // Always hand the accordion a callback; it forwards to the item's optional one
        val onClick = remember(item) {
            { item.onClick?.let { it() } }
        }
        ModusAccordion(
            modifier = Modifier
                .padding(horizontal = 0.dp, vertical = 8.dp),
            text = item.subtitle,
            onClick = onClick)
    }
}

@Suppress("FunctionName")
@Composable
fun RowScope.SettingsButtonSubItem(
    item: SettingsButtonSubItem
) {
    Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ProvideTextStyle(ModusTheme.typography.body1) {
            SettingsSubItemButton(item = item)
        }

        // With a null subtitle both the spacer and the subtitle are skipped, so no empty gap stays
        // under the label.
        if (item.subtitle != null) {
            Spacer(modifier = Modifier.height(RowDimensions.settingsListItemDescriptionSpacing))
            ProvideTextStyle(ModusTheme.typography.body2) {
                SettingsSubItemSubtitle(item = item)
            }
        }
    }
    // The button is the Row's next child, not part of the Column, so the weighted column takes
    // only the space the button leaves. Clicks go straight to item.onClick.
    ModusButton(
        text = item.buttonText,
        modifier = Modifier.kmpTestTag("textSubItemButton"),
        null,
        size = ButtonSize.X_SMALL,
        buttonStyle = ButtonStyle.OUTLINE_PRIMARY,
        onClick = item.onClick
    )
}
