/*
 * Draws small pill or rounded labels, or badges, in the Modus theme. Each public badge picks its
 * colours from a ModusBadgeType and adds its own background, width cap or border to the modifier.
 * It then hands the text and text colour to ModusBadge. ModusBadge sets the height and padding
 * from the BadgeSize, adds an optional icon, and gets its text style from getBadgeTextStyle.
 */
package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette
import com.welvavex.kmp.compose.theme.openSansFontFamily

/**
 * Modus Activity Badge
 */
@Composable
fun ModusActivityBadge(
    modifier: Modifier = Modifier,
    size: BadgeSize = BadgeSize.Default,
    type: ModusBadgeType.ActivityBadgeType,
    text: String
) {
    // The maximum width comes from the size (size.maxWidth), so a long label is cut short with an
    // ellipsis inside ModusBadge rather than widening the badge.
    ModusBadge(
        modifier = modifier
            .widthIn(min = 0.dp, max = size.maxWidth)
            .background(type.backgroundColor, ModusTheme.shapes.badge),
        size = size,
        text = text,
        textColor = type.textColor,
    )
}

/**
 * Modus Status Badge
 */
@Composable
fun ModusStatusBadge(
    modifier: Modifier = Modifier,
    size: BadgeSize = BadgeSize.Default,
    text: String,
    statusBadgeType: ModusBadgeType.StatusBadgeType = ModusBadgeType.StatusBadgeType.Default,
) {
    // Unlike the activity badge, the width cap here is a fixed 150.dp whatever the size, so a
    // Large status badge gets the same cap as a Small one.
    ModusBadge(
        modifier = modifier
            .widthIn(min = 0.dp, max = 150.dp)
            .background(statusBadgeType.backgroundColor, ModusTheme.shapes.badge),
        size = size,
        text = text,
        textColor = statusBadgeType.textColor,
    )
}

/**
 * Modus Local Draft Badge
 */
@Composable
fun LocalDraftBadge(
    modifier: Modifier = Modifier,
    size: BadgeSize = BadgeSize.Default,
    text: String,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
) {
    // By default darkTheme is true only when the current theme colours equal
    // darkModusColorPalette, so a custom dark palette still gets the Light type.
    val type =
        if (darkTheme) ModusBadgeType.LocalDraftBadgeType.Dark else ModusBadgeType.LocalDraftBadgeType.Light
    // The chosen type must have a non-null borderStroke, or the !! throws. The border is drawn
    // after the background, so it sits on top of the fill with the same badge shape.
    ModusBadge(
        modifier = modifier
            .background(type.backgroundColor, ModusTheme.shapes.badge)
            .border(type.borderStroke!!, ModusTheme.shapes.badge),
        size = size,
        text = text,
        textColor = type.textColor,
    )
}

/**
 * Priority Badge
 */
@Composable
fun PriorityBadge(
    modifier: Modifier = Modifier,
    type: ModusBadgeType.PriorityBadgeType,
    size: BadgeSize = BadgeSize.Default
) {
    // The label comes from the type itself, so each priority level always shows its own fixed
    // text.
    ModusBadge(
        modifier = modifier.background(type.backgroundColor, ModusTheme.shapes.badge),
        size = size,
        text = type.text,
        textColor = type.textColor,
    )
}

/** Modus Asset Badge */
@Composable
fun AssetBadge(
    modifier: Modifier = Modifier,
    type: ModusBadgeType.AssetBadgeType,
    size: BadgeSize = BadgeSize.AssetBadgeSize.Default,
    count: Int,
    maxCountString: String,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
) {
    // The shape uses the badge height as its corner radius, which gives fully rounded ends. The
    // dark background is picked by the same palette check as LocalDraftBadge.
    ModusBadge(
        modifier = modifier.background(
            if (darkTheme) type.backgroundColorDark else type.backgroundColor,
            RoundedCornerShape(size.height)
        ),
        size = size,
        text = if (count < 100) {
            // Counts below 100 are shown as digits, for example 42 shows "42". Zero and negative
            // counts are shown the same way.
            count.toString()
        } else {
            // A count of 100 or more, for example 100 or 250, shows maxCountString instead of the
            // number, so the badge never holds three digits.
            maxCountString
        },
        textColor = type.textColor
    )
}

@Composable
fun ModusBadge(
    modifier: Modifier = Modifier,
    size: BadgeSize = BadgeSize.Default,
    text: String,
    textColor: Color,
    imageBitmap: ImageBitmap? = null
) {
    // The caller's modifier comes first in the chain, so any background it holds covers the padded
    // area too. The fixed height then comes from the size.
    Row(
        modifier = modifier
            .height(size.height)
            .padding(horizontal = size.horizontalPadding),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With a bitmap, a 16.dp cropped icon and a 4.dp gap come before the text. The icon's
        // content description is built from the text.
        if (imageBitmap != null) {
            Image(
                bitmap = imageBitmap,
                contentDescription = "$text badge icon",
                modifier = Modifier.size(16.dp),
                contentScale = ContentScale.Crop,
            )
            Spacer(modifier = Modifier.width(4.dp))
        }
        // The text is limited to one line with an ellipsis, so a width cap set by the caller
        // truncates the label instead of wrapping it.
        Text(
            text = text,
            color = textColor,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = getBadgeTextStyle(size = size)
        )
    }
}

/**
 * Returns the text style to use on a badge of the given [size].
 */
@Composable
private fun getBadgeTextStyle(size: BadgeSize): TextStyle {
    // Small and Default share button3. The asset sizes use bold Open Sans at 10, 12 and 16 sp.
    // DefaultWithoutMaxWidth reuses the 12 sp asset style.
    return when (size) {
        BadgeSize.Small -> {
            ModusTheme.typography.button3
        }
        BadgeSize.Default -> {
            ModusTheme.typography.button3
        }
        BadgeSize.Large -> {
            ModusTheme.typography.button2
        }
        BadgeSize.AssetBadgeSize.Small -> {
            TextStyle(
                fontWeight = FontWeight.W700,
                fontFamily = openSansFontFamily(),
                fontSize = 10.sp
            )
        }
        BadgeSize.AssetBadgeSize.Default, BadgeSize.DefaultWithoutMaxWidth -> {
            TextStyle(
                fontWeight = FontWeight.W700,
                fontFamily = openSansFontFamily(),
                fontSize = 12.sp
            )
        }
        BadgeSize.AssetBadgeSize.Large -> {
            TextStyle(
                fontWeight = FontWeight.W700,
                fontFamily = openSansFontFamily(),
                fontSize = 16.sp
            )
        }
    }
}
