/*
 * Wraps a Material Card as a clickable, full-width card using the theme surface color, zero
 * elevation and, by default, a 1.dp outline border. Passing a null border removes the outline.
 */
package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ModusCard(
    onClick: () -> Unit,
    tag: String,
    shape: Shape = ModusTheme.shapes.listCard,
    border: BorderStroke? = BorderStroke(1.dp, ModusTheme.colors.outline),
    content: @Composable () -> Unit
) {
    Card(
        onClick = onClick,
        modifier = Modifier
            .kmpTestTag(tag).fillMaxWidth(),
        shape = shape,
        backgroundColor = ModusTheme.colors.surface,
        border = border,
        elevation = 0.dp,
        content = content
    )
}
