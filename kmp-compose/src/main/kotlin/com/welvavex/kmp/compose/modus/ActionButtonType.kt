/*
 * Lists the action button variants, each pairing a button size and icon size from ButtonDimensions
 * with whether the label is shown.
 */
package com.welvavex.kmp.compose.modus

import androidx.compose.ui.unit.Dp

enum class ActionButtonType(
    val buttonSize: Dp,
    val iconSize: Dp,
    val labelVisible: Boolean
) {
    /**
     * SMALL is the only variant that hides its label. SMALL_EXPANDED shares its icon size but
     * shows the label.
     */
    SMALL(
        ButtonDimensions.actionButtonSmallSize,
        ButtonDimensions.actionButtonSmallIconSize,
        labelVisible = false
    ),
    SMALL_EXPANDED(
        ButtonDimensions.actionButtonSmallExpandedSize,
        ButtonDimensions.actionButtonSmallIconSize,
        labelVisible = true
    ),
    DEFAULT(
        ButtonDimensions.actionButtonDefaultSize,
        ButtonDimensions.actionButtonDefaultIconSize,
        labelVisible = true
    ),
    LARGE(
        ButtonDimensions.actionButtonLargeSize,
        ButtonDimensions.actionButtonLargeIconSize,
        labelVisible = true
    )
}
