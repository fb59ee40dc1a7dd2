package com.welvavex.kmp.compose.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

/** Background of a selected (applied) filter chip; unselected chips use [filterChipBackground]. */
val filterChipBackgroundBlue: Color = bluePale

/** Background of a tooltip (light text on the dark Modus grey). */
val tooltipBackgroundColor: Color = permissionDisabledSnackbarBackground

/** The "all projects" activity badge: the purple badge colour fading into its light variant. */
val activityBadgePurpleGradient: Brush = Brush.horizontalGradient(listOf(activityBadgePurple, activityBadgePurpleLight))

/**
 * Label style of a chip whose text may not fit; callers pair it with a single line. [TextOverflow]
 * is set by the Text, so this style only fixes size and weight.
 */
val EllipsizeTextStyle: TextStyle = TextStyle(fontSize = 14.sp, lineHeight = 20.sp, fontWeight = FontWeight.W600)

/**
 * Background behind the image being marked up: the light grey in the light palette, the darkest
 * grey in the dark one, so the image stands out in both.
 */
@Composable
fun getImageMarkupBackgroundColor(): Color =
    if (ModusTheme.colors == darkModusColorPalette) Color(0xFF171C1E) else imageMarkupBackgroundColor
