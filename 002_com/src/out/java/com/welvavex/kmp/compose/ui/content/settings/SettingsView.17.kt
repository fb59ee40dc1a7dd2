/*
 * Renders one settings-list entry as a full-width surface of at least the shared row height, then
 * hands the item to the row composable matching its concrete type inside a padded horizontal row.
 * Click handling is attached to the surface, so the tap area also covers the padding around the
 * content.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.data.model.SettingsButtonSubItem
import com.welvavex.kmp.compose.data.model.SettingsHeaderSubItem
import com.welvavex.kmp.compose.data.model.SettingsSubItem
import com.welvavex.kmp.compose.data.model.SettingsSubItemWithModusAccordian
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItem
import com.welvavex.kmp.compose.data.model.SettingsSwitchSubItemWithSettingsButtonSubItem
import com.welvavex.kmp.compose.data.model.SettingsTextSubItem
import com.welvavex.kmp.compose.ui.common.RowDimensions

// Draws one settings sub-item row, picking the row composable by the item's type.
// Text sub-items with an onClick handler make the whole row clickable.
@Composable
fun SettingsListSubItem(item: SettingsSubItem) {
    // The test tag is applied to every sub-item, so tests that look it up find one node per row.
    Surface(
        modifier = Modifier
            .kmpTestTag("settingsListSubItem")
            .fillMaxWidth()
            .heightIn(min = RowDimensions.settingsListItemHeight)
            .then(
                if (item is SettingsTextSubItem && item.onClick != null) {
                    // remember(item) keeps one lambda across recompositions until the item key
                    // changes; the lambda reads item.onClick again when tapped, and enabled =
                    // false leaves the row unresponsive.
                    Modifier.clickable(
                        enabled = item.enabled,
                        onClick = remember(item) { { item.onClick?.invoke() } },
                    )
                } else {
                    // An empty Modifier makes then() a no-op, so non-clickable rows keep only the
                    // size and tag modifiers.
                    Modifier
                },
            ),
    ) {
        // The same spacing value serves as both the outer horizontal padding and the gap between
        // children.
        Row(
            modifier = Modifier.padding(
                horizontal = RowDimensions.settingsListItemHorizontalSpacing,
            ),
            horizontalArrangement = Arrangement.spacedBy(
                space = RowDimensions.settingsListItemHorizontalSpacing,
                alignment = Alignment.Start,
            ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Branches are tested top to bottom, so an item matching more than one type goes to
            // the first; each branch smart-casts item for its composable.
            when (item) {
                is SettingsTextSubItem -> {
                    SettingsTextSubItem(item)
                }
                is SettingsSwitchSubItem -> {
                    SettingsSwitchSubItem(item)
                }
                is SettingsButtonSubItem -> {
                    SettingsButtonSubItem(item)
                }
                is SettingsHeaderSubItem -> {
                    SettingsHeaderSubItem(item)
                }
                is SettingsSwitchSubItemWithSettingsButtonSubItem -> {
                    SettingsSwitchSubItemWithSettingsButtonSubItem(item)
                }

                is SettingsSubItemWithModusAccordian -> {
                    // Any other subtype hits the empty else, drawing a blank row that still keeps
                    // the minimum height.
                    SettingsSubItemWithModusAccordian(item)
                }

                else -> {}
            }
        }
    }
}
