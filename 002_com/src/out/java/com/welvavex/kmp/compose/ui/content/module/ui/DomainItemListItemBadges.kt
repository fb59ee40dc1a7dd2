/*
 * Supplies the content lambda of a flow row, emitting one ModusBadge per entry of the item's
 * badges list in list order; an empty list emits nothing.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.modus.ModusBadge
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.util.toImageBitmap

/**
 * Implements the flow-row content type directly, so an instance can be passed wherever a
 * FlowRowScope lambda is expected.
 */
internal class DomainItemListItemBadges(
    private val domainItemDisplayItem: DomainItemListDisplayItem
) : @Composable FlowRowScope.() -> Unit {
    @Composable
    override fun invoke(flowRowScope: FlowRowScope) {
        // Each badge gets a background and a 1 dp border in the theme's button shape. A null
        // borderColor falls back to the background color, so the border blends in. Padding comes
        // before height, so the 24 dp applies inside the 4 dp horizontal and 2 dp vertical
        // padding, which gives a 28 dp tall badge whose content is centered vertically in the 24
        // dp. The icon is converted to an image bitmap only when badgeIcon is present.
        domainItemDisplayItem.badges.forEach { badge ->
            ModusBadge(
                modifier =
                    Modifier
                        .background(
                            color = badge.backgroundColor,
                            shape = ModusTheme.shapes.standardButton
                        )
                        .border(
                            width = 1.dp,
                            color = badge.borderColor ?: badge.backgroundColor,
                            shape = ModusTheme.shapes.standardButton
                        )
                        .padding(
                            horizontal = 4.dp,
                            vertical = 2.dp
                        )
                        .height(24.dp)
                        .wrapContentHeight(Alignment.CenterVertically),
                text = badge.text,
                textColor = badge.textColor,
                leadingIcon = badge.badgeIcon?.toImageBitmap()
            )
        }
    }
}
