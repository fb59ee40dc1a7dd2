/*
 * Shows the localized add text in uppercase as a label in the theme's primary color.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.asset

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.LocalizedString

@Composable
fun RowScope.TextButtonAddLabel() {
    // The RowScope receiver is needed because align(Alignment.CenterVertically) only exists inside
    // a Row, where it centers the label against its siblings.
    AssetTextView(
        text = LocalizedString.add.uppercase(),
        modifier = Modifier.padding(5.dp).align(alignment = Alignment.CenterVertically),
        color = ModusTheme.colors.primary,
    )
}
