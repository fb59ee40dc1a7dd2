/*
 * Draws a deprecated text badge whose colors, corner shape and dimensions are chosen by three enum
 * parameters. The style picks both a background color and a text color, the shape picks a theme
 * shape or a pill, and the size supplies height, padding, line height and letter spacing.
 * Background and height go onto the caller's modifier before the padding, so the padding sits
 * inside the colored area.
 */
package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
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

@Deprecated("Use Modus Badges from Badges.kt", level = DeprecationLevel.WARNING)
@Composable
fun ModusBadgeOld(
    text: String,
    modifier: Modifier,
    size: BadgeSizeOld = BadgeSizeOld.MEDIUM,
    shape: BadgeShape = BadgeShape.RECTANGLE,
    style: BadgeStyle = BadgeStyle.PRIMARY
) {
    val backGroundColor = when (style) {
        BadgeStyle.PRIMARY -> ModusTheme.colors.primary
        BadgeStyle.SECONDARY -> ModusTheme.colors.modusBadgeSecondaryBackground
        BadgeStyle.TERTIARY -> tertiaryBadgeBackground
        BadgeStyle.SUCCESS -> successBadgeBackground
        BadgeStyle.WARNING -> warningBadgeBackground
        BadgeStyle.ERROR -> errorBadgeBackground
    }

    val textColor = when (style) {
        // Four styles share the theme's onSecondary text color, and only TERTIARY and WARNING get
        // dedicated text colors.
        BadgeStyle.PRIMARY, BadgeStyle.SECONDARY, BadgeStyle.SUCCESS, BadgeStyle.ERROR -> ModusTheme.colors.onSecondary
        BadgeStyle.TERTIARY -> tertiaryBadgeText
        BadgeStyle.WARNING -> warningBadgeText
    }

    val shapeOfBadge: Shape = when (shape) {
        BadgeShape.RECTANGLE -> ModusTheme.shapes.standardButton
        // RoundedCornerShape clamps each radius to half the smaller side, so 999.dp gives fully
        // semicircular ends at any badge height.
        BadgeShape.ROUNDED -> RoundedCornerShape(999.dp)
    }
    // Padding is added after the background and fixed height, so it insets the text inside the
    // colored box. Moving padding earlier would leave an uncolored margin around the badge.
    val badgeModifier = modifier.background(backGroundColor, shape = shapeOfBadge).height(size.height)
    val modifierPadding = badgeModifier.padding(start = size.start, top = size.top, end = size.end, bottom = size.bottom)
    Text(
        text = text,
        modifier = modifierPadding,
        color = textColor,
        fontWeight = FontWeight.W700,
        textAlign = TextAlign.Center,
        lineHeight = size.lineHeight,
        letterSpacing = size.letterSpacing,
        style = ModusTheme.typography.button3
    )
}
