/*
 * Draws one row of a settings list. SettingsListSubItem wraps the row in a full-width Surface with
 * a test tag and a minimum height, adds click handling for text sub items, and passes the item to
 * SettingsListSubItemContent. SettingsTextSubItem lays out the title and an optional subtitle in a
 * column, with a trailing chevron.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.data.model.SettingsSubItem
import com.welvavex.kmp.compose.data.model.SettingsTextSubItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.RowDimensions
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

@Composable
fun SettingsListSubItem(item: SettingsSubItem) {
    // A var is used so the click handler can be added only when it applies; heightIn sets only a
    // minimum, so content with several lines can make the row taller.
    var modifier: Modifier = Modifier
        .kmpTestTag("settingsListSubItem")
        .fillMaxWidth()
        .heightIn(min = RowDimensions.settingsListItemHeight)
    // Only text sub items with a click handler react to clicks
    if (item is SettingsTextSubItem && item.onClick != null) {
        // The safe call is kept because the null check above does not carry into the lambda. When
        // enabled is false, clicks are ignored.
        modifier = modifier.clickable(enabled = item.enabled) { item.onClick?.invoke() }
    }
    Surface(
        modifier = modifier,
    ) {
        SettingsListSubItemContent(item)
    }
}

@Composable
fun RowScope.SettingsTextSubItem(item: SettingsTextSubItem) {
    // Weight 1f makes the column fill the rest of the row's width, which pushes the chevron to the
    // end.
    Column(
        Modifier.weight(1f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ProvideTextStyle(ModusTheme.typography.body1) {
            SettingsTextSubItemTitle(item)
        }

        // With a null subtitle, the spacer is skipped too, so no gap is left below the title.
        item.subtitle?.let {
            Spacer(Modifier.height(RowDimensions.settingsListItemDescriptionSpacing))
            ProvideTextStyle(ModusTheme.typography.body2) {
                SettingsTextSubItemSubtitle(item)
            }
        }
    }

    // Chevron hints that an enabled row can be clicked
    if (item.onClick != null && item.enabled) {
        // A null contentDescription marks the icon as decorative for accessibility services.
        Icon(
            painter = painterResource(SharedRes.images.chevron_right),
            contentDescription = null,
            modifier = Modifier.size(RowDimensions.settingsListItemIconHeight),
        )
    }
}
