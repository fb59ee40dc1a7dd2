/*
 * Forwards every argument to the Material 3 Text unchanged, adding only Modus defaults: the body
 * style of ModusTheme.typography and the theme's onSurface colour.
 */
package com.welvavex.kmp.compose.modus

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import com.welvavex.kmp.compose.theme.ModusTheme

/**
 * Modus text: a Material text in a Modus type style ([ModusTheme.typography] body by default) and
 * the theme's on-surface colour unless [color] is given.
 */
@Composable
fun ModusText(
    text: String,
    style: TextStyle = ModusTheme.typography.body,
    modifier: Modifier = Modifier,
    color: Color = ModusTheme.colors.onSurface,
    textAlign: TextAlign? = null,
    textDecoration: TextDecoration? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    onTextLayout: ((TextLayoutResult) -> Unit)? = null,
) {
    // Because color defaults to a specified onSurface, Material uses it over any colour set inside
    // style; passing Color.Unspecified lets the style's colour, or the content colour, take effect
    // instead.
    Text(
        text = text,
        modifier = modifier,
        color = color,
        textAlign = textAlign,
        textDecoration = textDecoration,
        overflow = overflow,
        maxLines = maxLines,
        onTextLayout = onTextLayout,
        style = style,
    )
}
