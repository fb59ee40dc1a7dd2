/*
 * Renders one settings entry as a column: a title-and-switch row on top and, while the switch is
 * on, a second row holding the entry's settings button. Two local state holders are seeded from
 * item.value on first composition. The switch callback writes both and then calls item.onClick,
 * and the button row reads the second holder to decide whether it is drawn.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItemWithSettingsButtonSubItem
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.RowDimensions

// Draws a switch row with a title, a switch, and an optional settings button row beneath it.
@Composable
fun RowScope.SettingsSwitchSubItemWithSettingsButtonSubItem(
    item: SettingsSwitchSubItemWithSettingsButtonSubItem
) {
    // Neither holder has a key, so a later change to item.value on recomposition does not reset
    // them; after the first composition only the switch callback changes them.
    val checked = remember { mutableStateOf(item.value) }
    val showSettingsButtonSubItem = remember { mutableStateOf(item.value) }
    Column(Modifier.wrapContentSize(), Arrangement.Top, Alignment.Start) {
        Row(
            modifier = Modifier.padding(
                horizontal = RowDimensions.settingsListItemHorizontalSpacing,
                vertical = 0.dp
            ),
            horizontalArrangement = Arrangement.spacedBy(
                RowDimensions.settingsListItemHorizontalSpacing,
                Alignment.Start
            ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1 gives the title all width left after the switch, so a long title is cut to
            // one line with an ellipsis instead of pushing the switch off the row.
            Column(Modifier.weight(1f), Arrangement.Top, Alignment.Start) {
                ProvideTextStyle(value = ModusTheme.typography.body1) {
                    Text(
                        text = item.title,
                        color = ModusTheme.colors.onSurface,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                        modifier = Modifier.kmpTestTag("switchSubItemTitle")
                    )
                }
            }
            Switch(
                checked = checked.value,
                onCheckedChange = remember(item) {
                    {
                        checked.value = it
                        showSettingsButtonSubItem.value = it
                        // The new checked value is not passed on; onClick runs only after both
                        // holders already hold it.
                        item.onClick()
                    }
                },
                modifier = Modifier.kmpTestTag("switchSubItemSwitch"),
                enabled = item.enabled
            )
        }
        // For example, a switch that starts off hides this row, and turning it on shows the row on
        // the next recomposition.
        if (showSettingsButtonSubItem.value) {
            Row(
                modifier = Modifier.padding(
                    start = RowDimensions.settingsListItemHorizontalSpacing,
                    top = 5.dp,
                    end = RowDimensions.settingsListItemHorizontalSpacing,
                    bottom = 0.dp
                ),
                horizontalArrangement = Arrangement.spacedBy(
                    RowDimensions.settingsListItemHorizontalSpacing,
                    Alignment.Start
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                SettingsButtonSubItem(item.settingsButtonSubItem)
            }
        }
    }
}
