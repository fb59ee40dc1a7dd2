/*
 * Lays out one settings entry inside a row, with a text column on the left and a switch on the
 * right. The switch shows `item.value` and `item.enabled`. Toggling it calls `item.update()`
 * without passing the new checked state, so the item itself decides the resulting value.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.RowDimensions

// Settings row: a weighted column with a title and optional subtitle, followed by a switch.
@Composable
fun RowScope.SettingsSwitchSubItem(item: SettingsSwitchSubItem) {
    // `weight(1f)` gives the column the width left over after the switch is measured, so long
    // titles wrap rather than pushing the switch out of the row.
    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        ProvideTextStyle(ModusTheme.typography.body1) {
            Text(
                text = item.title,
                softWrap = true,
            )
        }
        // A null subtitle emits neither spacer nor text, leaving no gap under the title.
        item.subtitle?.let { subtitle ->
            Spacer(Modifier.height(RowDimensions.settingsListItemDescriptionSpacing))
            ProvideTextStyle(ModusTheme.typography.body2) {
                Text(
                    text = subtitle,
                    softWrap = true,
                )
            }
        }
    }
    // The switch redraws from `item.value` on recomposition. Only the unchecked thumb and track
    // colors are overridden.
    Switch(
        modifier = Modifier.kmpTestTag("switchSubItemSwitch"),
        checked = item.value,
        onCheckedChange = { _ -> item.update() },
        enabled = item.enabled,
        colors = SwitchDefaults.colors(
            uncheckedThumbColor = Color.White,
            uncheckedTrackColor = ModusTheme.colors.onSurfaceContainerLowest,
        ),
    )
}
