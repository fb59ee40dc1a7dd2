/*
 * Renders a switch sub-item inside a row: a weighted column holding the title and an optional
 * subtitle, then a switch. The switch's checked state is kept locally and seeded from item.value.
 * Each toggle updates that state and reports the new value through item.saveChange.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.RowDimensions

// Draws one switch sub-item row: the title, an optional subtitle and a switch bound to the item's value.
@Composable
fun RowScope.SettingsSwitchSubItem(item: SettingsSwitchSubItem) {
    // Unkeyed remember reads item.value only on first composition, so a later item with another
    // value at the same position keeps the current state.
    val checked = remember { mutableStateOf(item.value) }

    // Weight 1f gives the column all width left after the switch, so long text ellipsizes rather
    // than pushing the switch aside.
    Column(
        modifier = Modifier.weight(1.0f)
    ) {
        ProvideTextStyle(value = ModusTheme.typography.body1) {
            Text(
                text = item.title,
                modifier = Modifier.kmpTestTag("switchSubItemTitle"),
                color = ModusTheme.colors.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // With a null subtitle, neither the spacer nor the text is drawn, so no gap is left under
        // the title.
        if (item.subtitle != null) {
            Spacer(Modifier.height(RowDimensions.settingsListItemDescriptionSpacing))
            ProvideTextStyle(value = ModusTheme.typography.body2) {
                Text(
                    text = item.subtitle,
                    modifier = Modifier.kmpTestTag("textSubItemSubTitle"),
                    color = ModusTheme.colors.onSurface,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
        }
    }
    Switch(
        checked = checked.value,
        onCheckedChange = remember(item) {{
            // The local state changes first, so the switch redraws right away. The callback is
            // remembered per item, so it is rebuilt only when the item changes.
            checked.value = it
            // The title is passed along with the new checked value.
            item.saveChange(item.title, it)
        }},
        modifier = Modifier.kmpTestTag("switchSubItemSwitch"),
        enabled = item.enabled, colors = SwitchDefaults.colors(
            uncheckedThumbColor = Color.White,
            uncheckedTrackColor = ModusTheme.colors.onSurfaceContainerLowest
    ))
}
