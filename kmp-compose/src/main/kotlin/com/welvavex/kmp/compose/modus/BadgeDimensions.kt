/*
 * Fixed dp sizes for regular and asset badges in small, default and large variants, marked
 * @Immutable for Compose.
 */
package com.welvavex.kmp.compose.modus

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.dp

@Immutable
internal object BadgeDimensions {
    // Badge sizes
    val badgeSmallHeight = 20.dp
    val badgeSmallHorizontalPadding = 4.dp
    val badgeSmallMaxWidth = 80.dp

    val badgeDefaultHeight = 24.dp
    val badgeDefaultHorizontalPadding = 8.dp
    val badgeDefaultMaxWidth = 90.dp

    /**
     * Large keeps the default's 8.dp padding and grows the height from 24.dp to 32.dp.
     */
    val badgeLargeHeight = 32.dp
    val badgeLargeHorizontalPadding = 8.dp
    val badgeLargeMaxWidth = 100.dp


    /**
     * Asset badges set only height and horizontal padding, with no max width.
     */
    val assetBadgeSmallHeight = 14.dp
    val assetBadgeSmallHorizontalPadding = 4.dp

    val assetBadgeDefaultHeight = 16.dp
    val assetBadgeDefaultHorizontalPadding = 8.dp

    val assetBadgeLargeHeight = 28.dp
    val assetBadgeLargeHorizontalPadding = 12.dp
}
