package com.welvavex.kmp.compose.modus

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Icon sizes of the quick floating action icon button, per [ActionButtonType] (SMALL and
 * SMALL_EXPANDED share the small size).
 */
internal object ActionButtonDimensions {
    val SMALL_ICON_SIZE: Dp = ButtonDimensions.actionButtonSmallIconSize
    val DEFAULT_ICON_SIZE: Dp = ButtonDimensions.actionButtonDefaultIconSize
    val LARGE_ICON_SIZE: Dp = ButtonDimensions.actionButtonLargeIconSize
}

/**
 * Layout of the quick floating action icon button: the padding around the centred icon.
 */
internal object ActionButtonLayout {
    val CENTER_PADDING: Dp = 2.dp
}
