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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItem
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.RowDimensions

// Switch sub-item: a text column taking the remaining row width, followed by a
// switch bound to the item's value.
@Composable
fun RowScope.SettingsSwitchSubItem(item: SettingsSwitchSubItem) {
    // Seeded from item.value on first composition only; remember has no key, so a later item.value
    // is not read while this stays composed.
    var checked by remember {
        mutableStateOf(item.value)
    }

    Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.Top
    ) {
        ProvideTextStyle(value = ModusTheme.typography.body1) {
            Text(item.title)
        }
        // The spacer sits inside the let so rows without a subtitle get no gap under the title.
        item.subtitle?.let { subtitle ->
            Spacer(Modifier.height(RowDimensions.settingsListItemDescriptionSpacing))
            ProvideTextStyle(value = ModusTheme.typography.body2) {
                Text(subtitle)
            }
        }
    }
    // The change callback is remembered per item, so recompositions reuse the same lambda until
    // item changes.
    Switch(
        checked = checked,
        onCheckedChange = remember(item) {
            {
                checked = it
            }
        },
        modifier = Modifier.kmpTestTag("switchSubItemSwitch"),
        enabled = item.enabled,
        colors = SwitchDefaults.colors(
            uncheckedThumbColor = Color.White,
            uncheckedTrackColor = ModusTheme.colors.onSurfaceContainerLowest,
        )
    )
}
