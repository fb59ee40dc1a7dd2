/*
 * Draws one settings-list row from a SettingsItem inside a fixed-height, clipped Surface: an
 * optional leading icon, a one-line title with an optional one-line description, and an optional
 * trailing composable from the caller. The item's enabled flag controls dimming, the content color
 * and whether taps are delivered. A click reports the item's id to the caller's callback. Sizes
 * come from RowDimensions, and colors, shapes and text styles from ModusTheme.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.data.model.SettingsItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import dev.icerock.moko.resources.compose.painterResource

object SimpleOptionMenuRowItem {
    @Composable
    fun SimpleOptionMenuRowItem(
        item: SettingsItem,
        onClick: ((Int) -> Unit)? = null,
        rightButton: @Composable (() -> Unit)? = null,
        testTag: String? = null
    ) {
        // Disabled rows are drawn at 30% opacity. The alpha sits after the background in the Row's
        // modifier chain, so it fades the icon, texts and trailing content but not the row
        // background.
        val alpha = if (item.enabled) {
            1f
        } else {
            0.3f
        }
        // Passed to Surface, so the icon and the trailing composable inherit it. Both Text calls
        // set onSurface explicitly, so a disabled title is dimmed by alpha but never turned gray.
        val contentColor = if (item.enabled) {
            ModusTheme.colors.onSurface
        } else {
            Color.Gray
        }
        // Shared by both branches below. In the clickable branch, clickable is appended after
        // clip, so touch feedback stays inside the row's shape.
        val surfaceModifier = Modifier
            .kmpTestTag(testTag ?: "")
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .height(RowDimensions.settingsListItemHeight)
            .clip(ModusTheme.shapes.settingsItem)
        // With no onClick the row gets no click handling at all. With onClick but a disabled item,
        // clickable(false) keeps the modifier but ignores taps.
        Surface(
            modifier = if (onClick != null) {
                surfaceModifier
                    .clickable(item.enabled) {
                        // Reports only the id, so one callback can serve a whole list of rows.
                        onClick(item.id)
                    }
            } else {
                surfaceModifier
            },
            shape = ModusTheme.shapes.settingsItem,
            contentColor = contentColor,
            tonalElevation = 0.dp,
            shadowElevation = 0.dp
        ) {
            Row(
                modifier = Modifier
                    .background(ModusTheme.colors.surfaceContainerLowest)
                    .padding(horizontal = RowDimensions.settingsListItemHorizontalSpacing)
                    .alpha(alpha),
                horizontalArrangement = Arrangement.spacedBy(
                    RowDimensions.settingsListItemHorizontalSpacing,
                    Alignment.Start
                ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Copied into a local so the null check below smart-casts it.
                val icon = item.icon
                if (icon != null) {
                    Icon(
                        painter = painterResource(icon),
                        contentDescription = null,
                        modifier = Modifier
                            .size(RowDimensions.settingsListItemIconHeight)
                            .padding(RowDimensions.settingsListItemIconPadding),
                    )
                }
                // weight(1f) gives the text column whatever width the icon and trailing content
                // leave. Long titles are then ellipsized instead of pushing the trailing content
                // off the row.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    ProvideTextStyle(ModusTheme.typography.body1) {
                        Text(
                            text = item.title,
                            fontWeight = if (item.boldTitle) {
                                FontWeight.Bold
                            } else {
                                FontWeight.Normal
                            },
                            color = ModusTheme.colors.onSurface,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    // The spacer is added only with a description, so title-only rows have no
                    // extra gap under the title.
                    val description = item.description
                    if (description != null) {
                        Spacer(modifier = Modifier.height(RowDimensions.settingsListItemDescriptionSpacing))
                        ProvideTextStyle(ModusTheme.typography.body2) {
                            Text(
                                text = description,
                                maxLines = 1,
                                color = ModusTheme.colors.onSurface,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                }
                // Drawn inside the dimmed Row. Any click handling inside it is not switched off by
                // item.enabled.
                if (rightButton != null) {
                    rightButton()
                }
            }
        }
    }
}
