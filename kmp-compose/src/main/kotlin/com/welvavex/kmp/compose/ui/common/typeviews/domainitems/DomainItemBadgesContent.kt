/*
 * Draws each badge of a domain item as a ModusBadge, one per badge in list order. Nothing is drawn
 * when the list is empty. It is declared on FlowRowScope, so it can only run inside a FlowRow
 * content block, where the badges wrap as a row fills.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.domainitems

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

@Composable
internal fun FlowRowScope.DomainItemBadgesContent(
    domainItemDisplayItem: DomainItemListDisplayItem,
) {
    // Background and border are applied before padding, so the padding sits inside the coloured,
    // bordered shape. Height is fixed at 24dp, with the text centred vertically. A null
    // borderColor falls back to the background colour, so the border blends in and every badge
    // keeps the same outer size. The icon is converted only when present; otherwise null is
    // passed.
    domainItemDisplayItem.badges.forEach { libBadge ->
        ModusBadge(
            modifier =
                Modifier
                    .background(
                        color = libBadge.backgroundColor,
                        shape = ModusTheme.shapes.standardButton,
                    ).border(
                        width = 1.dp,
                        color = libBadge.borderColor ?: libBadge.backgroundColor,
                        shape = ModusTheme.shapes.standardButton,
                    ).padding(
                        horizontal = 4.dp,
                        vertical = 2.dp,
                    ).height(24.dp)
                    .wrapContentHeight(Alignment.CenterVertically),
            text = libBadge.text,
            textColor = libBadge.textColor,
            imageBitmap = libBadge.badgeIcon?.toImageBitmap(),
        )
    }
}
