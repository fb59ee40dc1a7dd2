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
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItemWithSettingsButtonSubItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.RowDimensions

// A switch row; the settings button row below it is shown while the switch is on.
@Composable
fun RowScope.SettingsSwitchSubItemWithSettingsButtonSubItem(item: SettingsSwitchSubItemWithSettingsButtonSubItem) {
    // Both states are seeded from item.value only on first composition; without a key, a later
    // item.value does not reset them.
    val checked = remember { mutableStateOf(item.value) }
    // Kept apart from checked, but onCheckedChange always writes both to the same value, so they
    // never diverge.
    val showSettingsButtonSubItem = remember { mutableStateOf(item.value) }
    Column(modifier = Modifier.wrapContentSize()) {
        Row(
            modifier = Modifier.padding(horizontal = RowDimensions.settingsListItemHorizontalSpacing),
            horizontalArrangement = Arrangement.spacedBy(
                RowDimensions.settingsListItemHorizontalSpacing,
                Alignment.Start
            ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight takes all width the switch leaves, pushing the switch to the row's end.
            Column(modifier = Modifier.weight(1f)) {
                ProvideTextStyle(ModusTheme.typography.body1) {
                    Text(text = item.title)
                }
            }
            // Local state is updated before item.onCheckedChange, so the switch flips even if the
            // caller never passes a new value back.
            Switch(
                checked = checked.value,
                onCheckedChange = {
                    checked.value = it
                    showSettingsButtonSubItem.value = it
                    item.onCheckedChange(it)
                },
                modifier = Modifier.kmpTestTag("switchSubItemSwitch"),
                enabled = item.enabled
            )
        }
        // When off, the button row leaves the composition rather than being hidden.
        if (showSettingsButtonSubItem.value) {
            Row(
                modifier = Modifier.padding(
                    start = RowDimensions.settingsListItemHorizontalSpacing,
                    top = 5.dp,
                    end = RowDimensions.settingsListItemHorizontalSpacing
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
