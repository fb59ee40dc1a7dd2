/*
 * Draws a deprecated badge as one bold, centred Text: the style picks the background and text
 * colours, the shape enum picks the corner shape, and the size supplies height, per-side padding,
 * letter spacing and line height.
 */
package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.errorBadgeBackground
import com.welvavex.kmp.compose.theme.successBadgeBackground
import com.welvavex.kmp.compose.theme.tertiaryBadgeBackground
import com.welvavex.kmp.compose.theme.tertiaryBadgeText
import com.welvavex.kmp.compose.theme.warningBadgeBackground
import com.welvavex.kmp.compose.theme.warningBadgeText

@Deprecated(
    message = "Use Modus Badges from Badges.kt",
    level = DeprecationLevel.WARNING,
)
@Composable
fun ModusBadgeOld(
    text: String,
    modifier: Modifier,
    size: BadgeSizeOld = BadgeSizeOld.MEDIUM,
    shape: BadgeShape = BadgeShape.RECTANGLE,
    style: BadgeStyle = BadgeStyle.PRIMARY,
) {
    // Each when is an expression over every BadgeStyle value, so a new style won't compile until
    // it has both a background and a text colour.
    val backgroundColor = when (style) {
        BadgeStyle.PRIMARY -> ModusTheme.colors.primary
        BadgeStyle.SECONDARY -> ModusTheme.colors.modusBadgeSecondaryBackground
        BadgeStyle.TERTIARY -> tertiaryBadgeBackground
        BadgeStyle.SUCCESS -> successBadgeBackground
        BadgeStyle.WARNING -> warningBadgeBackground
        BadgeStyle.ERROR -> errorBadgeBackground
    }

    // Only TERTIARY and WARNING get their own text colours; the other four share onSecondary.
    val textColor = when (style) {
        BadgeStyle.PRIMARY, BadgeStyle.SECONDARY, BadgeStyle.SUCCESS, BadgeStyle.ERROR -> ModusTheme.colors.onSecondary
        BadgeStyle.TERTIARY -> tertiaryBadgeText
        BadgeStyle.WARNING -> warningBadgeText
    }

    // The new val shadows the parameter, whose enum value its initializer still reads. ROUNDED's
    // 999.dp radius is far larger than half a badge's height, so the ends come out fully round.
    val shape = when (shape) {
        BadgeShape.RECTANGLE -> ModusTheme.shapes.standardButton
        BadgeShape.ROUNDED -> RoundedCornerShape(999.dp)
    }

    // Background comes before height and padding in the chain, so the fill covers the padded area;
    // in the reverse order the padding would sit outside the coloured shape.
    Text(
        text = text,
        modifier = modifier.background(
            color = backgroundColor,
            shape = shape,
        ).height(size.height)
            .padding(
                start = size.start,
                top = size.top,
                end = size.end,
                bottom = size.bottom,
            ),
        color = textColor,
        fontWeight = FontWeight.Bold,
        letterSpacing = size.letterSpacing,
        textAlign = TextAlign.Center,
        lineHeight = size.lineHeight,
        style = ModusTheme.typography.button3,
    )
}
