/*
 * Both composables extend RowScope, so each must be called inside a caller's Row, and each puts
 * its text in a Column weighted to fill the width the row has left. The accordion variant draws
 * the title and then a ModusAccordion labelled with the subtitle, both inside that column. The
 * button variant draws the title and an optional subtitle in the column, then places a ModusButton
 * beside it as a direct child of the row.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.data.model.SettingsButtonSubItem
import com.welvavex.kmp.compose.data.model.SettingsSubItemWithModusAccordian
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusAccordion
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.RowDimensions

// Row-scoped composables that lay out a settings sub-item with a title,
// an optional subtitle, and either an accordion or a button.
@Suppress("LongMethod")
@Composable
fun RowScope.SettingsSubItemWithModusAccordian(item: SettingsSubItemWithModusAccordian) {
    // Weight(1f) is only reachable through RowScope, and it makes the column fill whatever width
    // the caller's unweighted row children leave.
    Column(Modifier.weight(1f)) {
        ProvideTextStyle(ModusTheme.typography.body1) {
            // A single line with no wrapping and an ellipsis keeps long titles from growing the
            // row's height.
            Text(
                modifier = Modifier.kmpTestTag("textSubItemTitle"),
                text = item.title,
                color = ModusTheme.colors.onSurface,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
            )
        }

        // The safe call makes a click do nothing when item.onClick is null.
        ModusAccordion(
            modifier = Modifier.padding(vertical = 8.dp),
            label = item.subtitle,
            onClick = { item.onClick?.invoke() },
        )
    }
}

@Composable
@Suppress("LongMethod")
fun RowScope.SettingsButtonSubItem(item: SettingsButtonSubItem) {
    // The row measures the unweighted button first, so this column gets only the leftover width,
    // and long text is truncated instead of pushing the button out.
    Column(modifier = Modifier.weight(1f)) {
        // title
        ProvideTextStyle(ModusTheme.typography.body1) {
            Text(
                modifier =
                    Modifier
                        .kmpTestTag("textSubItemTitle"),
                text = item.title,
                color = ModusTheme.colors.onSurface,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
            )
        }

        // subtitle
        if (item.subtitle != null) {
            // The spacer appears only with a subtitle, so a lone title has no trailing gap.
            Spacer(Modifier.height(RowDimensions.settingsListItemDescriptionSpacing))
            ProvideTextStyle(ModusTheme.typography.body2) {
                Text(
                    modifier =
                        Modifier.kmpTestTag(
                            "textSubItemSubTitle",
                        ),
                    text = item.subtitle,
                    color = ModusTheme.colors.onSurface,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                )
            }
        }
    }
    // Placed outside the column, the button sits beside the text at its own size.
    ModusButton(
        item.buttonText,
        Modifier.kmpTestTag("textSubItemButton"),
        null,
        size = ButtonSize.X_SMALL,
        style = ButtonStyle.OUTLINE_PRIMARY,
        onClick = item.onClick,
    )
}
