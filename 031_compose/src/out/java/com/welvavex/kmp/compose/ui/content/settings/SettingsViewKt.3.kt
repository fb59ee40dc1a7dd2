/*
 * Renders one settings sub item as a padded horizontal row, choosing a layout from the item's
 * runtime type. SettingsListSubItem builds the Row and dispatches to a per-type composable. The
 * text and switch layouts are RowScope extensions, so they can use weight to claim the row's
 * leftover width. Text is clipped to one line with an ellipsis, and switch toggles go straight to
 * the item's callback, so no state is held here.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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

@Composable
fun SettingsListSubItem(
    item: SettingsSubItem
) {
    // One spacing value serves as both the outer horizontal padding and the gap between children,
    // so a two-child row uses it three times across its width.
    Row(
        modifier = Modifier
            .padding(
                horizontal = RowDimensions.settingsListItemHorizontalSpacing
            ),
        horizontalArrangement = Arrangement.spacedBy(
            RowDimensions.settingsListItemHorizontalSpacing,
            alignment = Alignment.Start
        ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Sub item types not listed here render nothing.
        when (item) {
            is SettingsTextSubItem -> SettingsTextSubItem(item = item)
            is SettingsSwitchSubItem -> SettingsSwitchSubItem(item = item)
            is SettingsButtonSubItem -> SettingsButtonSubItem(item = item)
            is SettingsHeaderSubItem -> SettingsHeaderSubItem(item = item)
            is SettingsSwitchSubItemWithSettingsButtonSubItem -> SettingsSwitchSubItemWithSettingsButtonSubItem(item = item)
            is SettingsSubItemWithModusAccordian -> SettingsSubItemWithModusAccordian(item = item)
        }
    }
}

@Composable
fun RowScope.SettingsTextSubItem(
    item: SettingsTextSubItem
) {
    // With weight(1f), the column takes the width left after any unweighted siblings; as the only
    // child, it fills the row.
    Column(
        modifier = Modifier.weight(1f)
    ) {
        Text(
            modifier = Modifier.kmpTestTag("textSubItemTitle"),
            text = item.title,
            color = ModusTheme.colors.onSurface,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // The subtitle shares the title's one-line ellipsis rule, so the column is never taller
        // than two text lines.
        Text(
            modifier = Modifier
                .kmpTestTag("textSubItemSubTitle"),
            text = item.subtitle,
            color = ModusTheme.colors.onSurface,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

@Composable
fun RowScope.SettingsSwitchSubItem(item: SettingsSwitchSubItem) {
    // The title has no weight, so it is measured before the weighted switch at its natural width,
    // capped at one line.
    Text(
        modifier = Modifier
            .kmpTestTag("switchSubItemTitle"),
        text = item.title,
        color = ModusTheme.colors.onSurface,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )

    // weight(1f) gives the switch whatever width the title leaves. The x offset shifts where it is
    // placed by one spacing unit without changing the width it is measured with.
    Switch(
        modifier = Modifier
            .kmpTestTag("switchSubItemSwitch")
            .weight(1f)
            .offset(x = RowDimensions.settingsListItemHorizontalSpacing),
        checked = item.checked,
        onCheckedChange = { item.onCheckedChange(it) },
    )
}
