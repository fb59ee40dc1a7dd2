/*
 * Renders one settings row's text: a one-line title and an optional one-line subtitle stacked in a
 * column that fills the row's free width, then a trailing chevron shown only for clickable,
 * enabled items.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import com.welvavex.kmp.compose.data.model.SettingsTextSubItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.RowDimensions
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

@Composable
fun RowScope.SettingsTextSubItem(item: SettingsTextSubItem) {
    // Weight 1f gives the column the width left after the fixed-size chevron, so long text
    // ellipsizes rather than pushing the icon out of the row.
    Column(Modifier.weight(1f)) {
        ProvideTextStyle(value = ModusTheme.typography.body1) {
            Text(
                text = item.title,
                modifier = Modifier.kmpTestTag("textSubItemTitle"),
                color = ModusTheme.colors.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // With a null subtitle both the spacer and the second line are skipped, so the title
        // stands alone with no extra gap below it.
        if (item.subtitle != null) {
            Spacer(Modifier.height(RowDimensions.settingsListItemDescriptionSpacing))
            ProvideTextStyle(value = ModusTheme.typography.body2) {
                Text(
                    text = item.subtitle,
                    modifier = Modifier.kmpTestTag("textSubItemSubTitle"),
                    color = ModusTheme.colors.onSurface,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
    // Both conditions are required: a disabled item with a handler, or an enabled item without
    // one, shows no chevron.
    if(item.onClick != null && item.enabled) {
        Icon(
            painter = painterResource(SharedRes.images.chevron_right),
            contentDescription = null,
            modifier = Modifier.size(RowDimensions.settingsListItemIconHeight)
        )
    }
}
