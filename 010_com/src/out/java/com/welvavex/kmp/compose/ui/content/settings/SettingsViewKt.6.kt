package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import com.welvavex.kmp.compose.data.model.SettingsButtonSubItem
import com.welvavex.kmp.compose.data.model.SettingsHeaderSubItem
import com.welvavex.kmp.compose.data.model.SettingsSubItem
import com.welvavex.kmp.compose.data.model.SettingsSubItemWithModusAccordian
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItem
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItemWithSettingsButtonSubItem
import com.welvavex.kmp.compose.data.model.SettingsTextSubItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.RowDimensions

// Lays out one settings sub item in a row and picks the composable that fits its type.
@Suppress("LongMethod", "CyclomaticComplexMethod")
@Composable
private fun SettingsListSubItemContent(item: SettingsSubItem) {
    // The same spacing is used for the row's outer padding and the gaps between children.
    Row(
        modifier = Modifier
            .padding(
                horizontal = RowDimensions.settingsListItemHorizontalSpacing
            ),
        horizontalArrangement = Arrangement.spacedBy(
            RowDimensions.settingsListItemHorizontalSpacing,
            Alignment.Start
        ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Branches are tested in order, so a type that matches several takes the first. Any other
        // sub item type gives an empty row that still has its padding.
        when (item) {
            is SettingsTextSubItem -> {
                SettingsTextSubItem(
                    item = item
                )
            }

            is SettingsSwitchSubItem -> {
                SettingsSwitchSubItem(
                    item = item
                )
            }

            is SettingsButtonSubItem -> {
                SettingsButtonSubItem(item = item)
            }

            is SettingsHeaderSubItem -> {
                SettingsHeaderSubItem(item)
            }

            is SettingsSwitchSubItemWithSettingsButtonSubItem -> {
                SettingsSwitchSubItemWithSettingsButtonSubItem(item = item)
            }

            is SettingsSubItemWithModusAccordian -> {
                SettingsSubItemWithModusAccordian(item = item)
            }

            else -> {}
        }
    }
}

@Suppress("MagicNumber")
@Composable
private fun SettingsTextSubItemTitle(settingsTextSubItem: SettingsTextSubItem) {
    // Long titles stay on one line and end with an ellipsis, so every row keeps the same height.
    Text(
        text = settingsTextSubItem.title,
        modifier = Modifier.kmpTestTag("textSubItemTitle"),
        color = ModusTheme.colors.onSurface,
        overflow = TextOverflow.Ellipsis,
        softWrap = true,
        maxLines = 1
    )
}

@Composable
private fun SettingsTextSubItemSubtitle(settingsTextSubItem: SettingsTextSubItem) {
    Text(
        text = settingsTextSubItem.subtitle,
        modifier = Modifier.kmpTestTag("textSubItemSubTitle"),
        color = ModusTheme.colors.onSurface,
        overflow = TextOverflow.Ellipsis,
        softWrap = true,
        maxLines = 1
    )
}

@Composable
private fun SettingsSwitchSubItemTitle(settingsSwitchSubItem: SettingsSwitchSubItem) {
    Text(
        text = settingsSwitchSubItem.title,
        modifier = Modifier.kmpTestTag("switchSubItemTitle"),
        color = ModusTheme.colors.onSurface,
        overflow = TextOverflow.Ellipsis,
        softWrap = true,
        maxLines = 1
    )
}

@Composable
private fun SettingsSwitchSubItemSubtitle(settingsSwitchSubItem: SettingsSwitchSubItem) {
    // Unlike the titles, this subtitle may wrap to a second line before it is cut off with an
    // ellipsis.
    Text(
        text = settingsSwitchSubItem.subtitle,
        modifier = Modifier.kmpTestTag("textSubItemSubTitle"),
        color = ModusTheme.colors.onSurface,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2
    )
}

private fun SettingsSwitchSubItemOnCheckedChange(
    checked: MutableState<Boolean>,
    settingsSwitchSubItem: SettingsSwitchSubItem,
    it: Boolean
) {
    // The handler takes no argument, so callers never receive the new checked value through it.
    // They only learn that a toggle happened.
    checked.value = it
    settingsSwitchSubItem.onClick()
}

@Composable
private fun SettingsSwitchSubItemWithSettingsButtonSubItemTitle(
    settingsSwitchSubItemWithSettingsButtonSubItem: SettingsSwitchSubItemWithSettingsButtonSubItem
) {
    Text(
        text = settingsSwitchSubItemWithSettingsButtonSubItem.title,
        modifier = Modifier.kmpTestTag("switchSubItemTitle"),
        color = ModusTheme.colors.onSurface,
        overflow = TextOverflow.Ellipsis,
        softWrap = true,
        maxLines = 1
    )
}

private fun SettingsSwitchSubItemWithSettingsButtonSubItemOnCheckedChange(
    checked: MutableState<Boolean>,
    settingsSwitchSubItemWithSettingsButtonSubItem: SettingsSwitchSubItemWithSettingsButtonSubItem,
    showSettingsButtonSubItem: MutableState<Boolean>,
    it: Boolean
) {
    // Updates the switch's own state before calling the click handler, so the switch shows the new
    // value whatever the handler does.
    checked.value = it
    settingsSwitchSubItemWithSettingsButtonSubItem.onClick()
    // The button sub item is shown only while the switch is on, and is hidden again when it is
    // switched off.
    showSettingsButtonSubItem.value = it
}
