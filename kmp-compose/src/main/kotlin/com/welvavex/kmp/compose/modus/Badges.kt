/*
 * Draws badges. Each public badge picks its colors (and sometimes a border, corner shape or width
 * cap) from a ModusBadgeType value and adds them to the caller's modifier, then hands off to
 * ModusBadge. ModusBadge lays out an optional icon and one line of text in a Row sized by
 * BadgeSize, and getBadgeTextStyle picks the text style from that same BadgeSize. Modifier order
 * matters: the caller's modifier comes first, then the width cap, background and border, and
 * ModusBadge adds height and padding last, so the painted shape also covers the padding.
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
import com.welvavex.kmp.compose.modus.ModusBadgeType.ActivityBadgeType
import com.welvavex.kmp.compose.modus.ModusBadgeType.AssetBadgeType
import com.welvavex.kmp.compose.modus.ModusBadgeType.LocalDraftBadgeType
import com.welvavex.kmp.compose.modus.ModusBadgeType.PriorityBadgeType
import com.welvavex.kmp.compose.modus.ModusBadgeType.StatusBadgeType
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette
import com.welvavex.kmp.compose.theme.openSansFontFamily
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

/**
 * The function to construct a badge
 *
 * @param modifier The modifier style of the component
 * @param size Three standard badge size option
 * @param type Color of the badge
 * @param text Display text
 */
@Composable
fun ModusActivityBadge(
    modifier: Modifier = Modifier,
    size: BadgeSize = BadgeSize.Default,
    type: ActivityBadgeType,
    text: String
) {
    // The width cap comes from size.maxWidth, so each size can limit how far a long label grows
    // before ModusBadge's Text ellipsizes it.
    ModusBadge(
        modifier = modifier
            .widthIn(min = 0.dp, max = size.maxWidth)
            .background(color = type.backgroundColor, shape = ModusTheme.shapes.badge),
        size = size,
        text = text,
        textColor = type.textColor,
    )
}

@Composable
fun ModusStatusBadge(
    modifier: Modifier = Modifier,
    size: BadgeSize = BadgeSize.Default,
    text: String,
    statusBadgeType: StatusBadgeType = StatusBadgeType.Default,
) {
    // Unlike ModusActivityBadge, the width cap here is a fixed 150.dp whatever size is passed.
    ModusBadge(
        modifier = modifier
            .widthIn(min = 0.dp, max = 150.dp)
            .background(
                color = statusBadgeType.backgroundColor,
                shape = ModusTheme.shapes.badge
            ),
        text = text,
        size = size,
        textColor = statusBadgeType.textColor
    )
}

@Composable
fun InCourtBadge(
    modifier: Modifier = Modifier,
    size: BadgeSize = BadgeSize.Default,
    count: Int
) {
    // No width cap is applied here. The label comes from a shared string resource with count as
    // its format argument, and the PurpleLight activity colors are reused.
    ModusBadge(
        modifier = modifier.background(
            color = ActivityBadgeType.PurpleLight.backgroundColor,
            shape = ModusTheme.shapes.badge
        ),
        text = stringResource(SharedRes.strings.workflow_in_court_badge, count),
        size = size,
        textColor = ActivityBadgeType.PurpleLight.textColor
    )
}

@Composable
fun LocalDraftBadge(
    modifier: Modifier = Modifier,
    size: BadgeSize = BadgeSize.Default,
    text: String,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette
) {
    // The darkTheme default checks whether the current theme colors equal darkModusColorPalette,
    // so any other palette gets the Light variant.
    val draftBadgeType: ModusBadgeType = if (darkTheme) {
        LocalDraftBadgeType.Dark
    } else {
        LocalDraftBadgeType.Light
    }

    // The border step requires borderStroke to be non-null for both LocalDraftBadgeType values. A
    // null stroke would throw NullPointerException at composition.
    ModusBadge(
        modifier = modifier
            .background(
                color = draftBadgeType.backgroundColor,
                shape = ModusTheme.shapes.badge
            )
            .border(
                border = draftBadgeType.borderStroke!!,
                shape = ModusTheme.shapes.badge
            ),
        text = text,
        size = size,
        textColor = draftBadgeType.textColor
    )
}

@Composable
fun PriorityBadge(
    modifier: Modifier = Modifier,
    type: PriorityBadgeType,
    size: BadgeSize = BadgeSize.Default,
) {
    // The label text comes from the priority type itself, so callers cannot supply their own text.
    ModusBadge(
        modifier = modifier.background(
            color = type.backgroundColor,
            shape = ModusTheme.shapes.badge
        ),
        size = size,
        textColor = type.textColor,
        text = type.text
    )
}

@Composable
fun AssetBadge(
    modifier: Modifier = Modifier,
    type: AssetBadgeType,
    size: BadgeSize = BadgeSize.AssetBadgeSize.Default,
    count: Int,
    maxCountString: String,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette
) {
    // In dark theme the type's backgroundColorDark is used. Its textColor is used in both themes.
    ModusBadge(
        modifier = modifier.background(
            color = if (darkTheme) {
                type.backgroundColorDark
            } else {
                type.backgroundColor
            },
            shape = RoundedCornerShape(size.height)
        ),
        text = if (count < 100) {
            count.toString()
        } else {
            maxCountString
        },
        size = size,
        textColor = type.textColor
    )
}

@Composable
fun ModusBadge(
    modifier: Modifier = Modifier,
    size: BadgeSize = BadgeSize.Default,
    text: String,
    textColor: Color,
    imageBitmap: ImageBitmap? = null,
) {
    // The height is fixed from size before the horizontal padding, so the padding narrows the
    // content area but not the badge's height. Arrangement.Center keeps the icon and text centered
    // in any extra width.
    Row(
        modifier = modifier.height(size.height)
            .padding(
                horizontal = size.horizontalPadding,
            ),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon and its 4dp spacer appear only when a bitmap is given. Its content description
        // is built from the badge text.
        imageBitmap?.let {
            Image(
                bitmap = it,
                contentDescription = "$text badge icon",
                modifier = Modifier.size(16.dp),
                contentScale = ContentScale.Crop,
            )
            Spacer(Modifier.width(4.dp))
        }

        // A single line with ellipsis means text wider than any width cap set by the caller is cut
        // rather than wrapped.
        Text(
            text = text,
            color = textColor,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = getBadgeTextStyle(size)
        )
    }
}

@Composable
private fun getBadgeTextStyle(size: BadgeSize): TextStyle {
    // The Small and Default sizes share button3 and Large uses button2. The asset sizes use bold
    // Open Sans at 10, 12 and 16 sp, and DefaultWithoutMaxWidth shares the 12 sp style.
    return when(size) {
        BadgeSize.Small -> ModusTheme.typography.button3
        BadgeSize.Default -> ModusTheme.typography.button3
        BadgeSize.Large -> ModusTheme.typography.button2

        BadgeSize.AssetBadgeSize.Small -> TextStyle(
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = openSansFontFamily()
        )

        BadgeSize.AssetBadgeSize.Large -> TextStyle(
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = openSansFontFamily()
        )

        BadgeSize.AssetBadgeSize.Default, BadgeSize.DefaultWithoutMaxWidth -> TextStyle(
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = openSansFontFamily()
        )
    }
}
