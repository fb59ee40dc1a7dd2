/*
 * Fixes each badge size as a singleton holding a height, a horizontal padding and a maximum width,
 * all read from BadgeDimensions. General and asset badges form two separate sets that share
 * max-width values but differ in height and padding.
 */
package com.welvavex.kmp.compose.modus

import androidx.compose.ui.unit.Dp

sealed class BadgeSize(
    val height: Dp,
    val horizontalPadding: Dp,
    val maxWidth: Dp,
) {
    /**
     * AssetBadgeSize only groups names: its objects subclass BadgeSize directly, so they pass
     * wherever a BadgeSize is expected.
     */
    sealed class AssetBadgeSize {
        data object Small : BadgeSize(
            height = BadgeDimensions.assetBadgeSmallHeight,
            horizontalPadding = BadgeDimensions.assetBadgeSmallHorizontalPadding,
            maxWidth = BadgeDimensions.badgeSmallMaxWidth,
        )
        data object Default : BadgeSize(
            height = BadgeDimensions.assetBadgeDefaultHeight,
            horizontalPadding = BadgeDimensions.assetBadgeDefaultHorizontalPadding,
            maxWidth = BadgeDimensions.badgeDefaultMaxWidth,
        )
        data object Large : BadgeSize(
            height = BadgeDimensions.assetBadgeLargeHeight,
            horizontalPadding = BadgeDimensions.assetBadgeLargeHorizontalPadding,
            maxWidth = BadgeDimensions.badgeLargeMaxWidth,
        )
    }

    /**
     * Data objects give each size exactly one instance with a name-based toString, so sizes
     * compare by identity.
     */
    data object Small : BadgeSize(
        height = BadgeDimensions.badgeSmallHeight,
        horizontalPadding = BadgeDimensions.badgeSmallHorizontalPadding,
        maxWidth = BadgeDimensions.badgeSmallMaxWidth,
    )
    data object Default : BadgeSize(
        height = BadgeDimensions.badgeDefaultHeight,
        horizontalPadding = BadgeDimensions.badgeDefaultHorizontalPadding,
        maxWidth = BadgeDimensions.badgeDefaultMaxWidth,
    )
    /**
     * Same height and padding as Default; only maxWidth differs, set to Dp.Unspecified instead of
     * a limit.
     */
    data object DefaultWithoutMaxWidth : BadgeSize(
        height = BadgeDimensions.badgeDefaultHeight,
        horizontalPadding = BadgeDimensions.badgeDefaultHorizontalPadding,
        maxWidth = Dp.Unspecified,
    )
    data object Large : BadgeSize(
        height = BadgeDimensions.badgeLargeHeight,
        horizontalPadding = BadgeDimensions.badgeLargeHorizontalPadding,
        maxWidth = BadgeDimensions.badgeLargeMaxWidth,
    )
}
