/*
 * Renders one settings row: a themed horizontal row faded by rowAlpha, holding an optional icon, a
 * title with an optional description stacked in a column, and an optional trailing composable. The
 * class is itself a composable function type, so callers build it with the row data and call it
 * inside a composition.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.data.model.SettingsItem
import com.welvavex.kmp.compose.theme.ModusTheme

import dev.icerock.moko.resources.compose.painterResource

/**
 * A [SimpleOptionMenuRowItemContent] is a composable that displays a single item in the settings menu.
 * it includes the icon, title and description of the item, and if set, the right button.
 */
internal class SimpleOptionMenuRowItemContent(
    val rowAlpha: Float,
    val item: SettingsItem,
    val rightButton: (@Composable () -> Unit)?,
) : @Composable () -> Unit {
    /**
     * Reads item afresh on each call, so the icon and description checks follow whatever
     * SettingsItem this instance holds.
     */
    @Composable
    override fun invoke() {
        // Alpha comes after background in the modifier chain, so the surface colour stays opaque
        // while the row's content fades.
        Row(
            modifier =
                Modifier
                    .background(
                        color = ModusTheme.colors.surfaceContainerLowest,
                    ).padding(
                        horizontal = RowDimensions.settingsListItemHorizontalSpacing,
                        vertical = 0.dp,
                    ).alpha(rowAlpha),
            horizontalArrangement = Arrangement.spacedBy(RowDimensions.settingsListItemHorizontalSpacing, Alignment.Start),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With no icon, nothing is emitted and spacedBy adds no gap, so the text starts at the
            // horizontal padding.
            item.icon?.let {
                // Size is applied before padding, so the glyph is drawn inside the icon slot,
                // smaller than its full height; the null description marks it as decorative.
                Icon(
                    painter = painterResource(it),
                    modifier =
                        Modifier
                            .size(RowDimensions.settingsListItemIconHeight)
                            .padding(RowDimensions.settingsListItemIconPadding),
                    contentDescription = null,
                )
            }

            // The weight gives this column all the width the icon and right button leave, which
            // keeps the button at the row's end.
            Column(
                modifier =
                    Modifier
                        .weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                ProvideTextStyle(
                    ModusTheme.typography.body1,
                ) {
                    SimpleOptionMenuRowItemTitle(item = item)
                }
                // A null description emits neither the spacer nor the text, leaving only the title
                // in the column.
                item.description?.let {
                    Spacer(Modifier.height(RowDimensions.settingsListItemDescriptionSpacing))
                    ProvideTextStyle(
                        ModusTheme.typography.body2,
                    ) {
                        SimpleOptionMenuRowItemDescription(item = item)
                    }
                }
            }
            // A null rightButton draws nothing at the end of the row.
            rightButton?.invoke()
        }
    }
}
