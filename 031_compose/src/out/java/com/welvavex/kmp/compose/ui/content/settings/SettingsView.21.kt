/*
 * Renders a settings entry whose label and switch sit in one row, with a button row composed below
 * it only while the switch is on. The switch shows item.value and sends each toggle, with the
 * item, to SettingsSwitchSubItemCheckedChange. So the change is seen only when this composable is
 * called again with an updated item.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItemWithSettingsButtonSubItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.RowDimensions

// Draws one switch row: a label, a switch, and, while the switch is on,
// a nested button row.
@Composable
fun RowScope.SettingsSwitchSubItemWithSettingsButtonSubItem(
    item: SettingsSwitchSubItemWithSettingsButtonSubItem,
) {
    // Stacks the switch row and the optional button row vertically, sizing to its content.
    Column(
        modifier =
            Modifier
                .wrapContentSize(),
    ) {
        // The row is padded horizontally by the same spacing used between its children. It has no
        // vertical padding.
        Row(
            modifier =
                Modifier.padding(
                    horizontal = RowDimensions.settingsListItemHorizontalSpacing,
                    vertical = 0.dp,
                ),
            horizontalArrangement =
                Arrangement.spacedBy(
                    spacing = RowDimensions.settingsListItemHorizontalSpacing,
                    alignment = Alignment.Start,
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the label all width left after the switch, which keeps the switch
            // at the row's end.
            Column(
                modifier =
                    Modifier
                        .weight(1f),
            ) {
                // The label inherits body1 as its default text style.
                ProvideTextStyle(value = ModusTheme.typography.body1) {
                    SettingsSwitchSubItemLabel(item)
                }
            }
            // Keyed on item, so the lambda is rebuilt whenever a different item arrives and never
            // calls back with an outdated item.
            val onCheckedChangeCallback =
                remember(
                    item,
                ) {
                    { checked: Boolean ->
                        SettingsSwitchSubItemCheckedChange(
                            item = item,
                            value = checked,
                        )
                    }
                }
            // The switch is controlled: a tap does not flip it by itself. It is also not
            // interactive when item.enabled is false.
            Switch(
                checked = item.value,
                onCheckedChange = onCheckedChangeCallback,
                modifier = Modifier.kmpTestTag("switchSubItemSwitch"),
                enabled = item.enabled,
            )
        }
        // When off, the button row leaves the composition entirely and takes up no height.
        if (item.value) {
            // Uses the switch row's horizontal inset so both rows line up, plus 5dp above to
            // separate them.
            Row(
                modifier =
                    Modifier.padding(
                        start = RowDimensions.settingsListItemHorizontalSpacing,
                        top = 5.dp,
                        end = RowDimensions.settingsListItemHorizontalSpacing,
                        bottom = 0.dp,
                    ),
                horizontalArrangement =
                    Arrangement.spacedBy(
                        spacing = RowDimensions.settingsListItemHorizontalSpacing,
                        alignment = Alignment.Start,
                    ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Renders the nested settingsButtonSubItem, not the switch item itself.
                SettingsButtonSubItem(item = item.settingsButtonSubItem)
            }
        }
    }
}
