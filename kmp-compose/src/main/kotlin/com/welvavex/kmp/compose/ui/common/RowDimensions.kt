/*
 * Fixed Dp sizes for settings list rows, kept together in one immutable object.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Immutable
public object RowDimensions {
    public val settingsListItemHeight: Dp = 62.dp
    public val settingsListItemIconHeight: Dp = 40.dp
    public val settingsListItemIconPadding: Dp = 8.dp
    public val settingsListItemDescriptionSpacing: Dp = 4.dp
    public val settingsListItemHorizontalSpacing: Dp = 12.dp
}
