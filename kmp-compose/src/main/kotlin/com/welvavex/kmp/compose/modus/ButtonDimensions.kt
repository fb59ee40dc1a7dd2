/*
 * Gathers fixed Dp sizes, paddings, border widths, alphas and elevation for Compose buttons,
 * action buttons, stacked buttons and radio buttons in one singleton, so components share the same
 * constants.
 */
package com.welvavex.kmp.compose.modus

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Immutable
internal object ButtonDimensions {

    /********** SIZE **********/

    // button size
    val buttonXSmallHeight: Dp = 32.dp
    /**
     * Heights rise in 8.dp steps from 32 to 64.
     */
    val buttonSmallHeight: Dp = 40.dp
    val buttonDefaultHeight: Dp = 48.dp
    val buttonLargeHeight: Dp = 56.dp
    val buttonXLargeHeight: Dp = 64.dp

    // default icon size
    val buttonXSmallIconSize: Dp = 16.dp
    val buttonSmallIconSize: Dp = 24.dp
    /**
     * Small and default share a 24.dp icon, so moving between them changes only the height.
     */
    val buttonDefaultIconSize: Dp = 24.dp
    val buttonLargeIconSize: Dp = 32.dp
    val buttonXLargeIconSize: Dp = 48.dp

    // action button size
    val actionButtonSmallSize: Dp = 32.dp
    val actionButtonSmallExpandedSize: Dp = 36.dp
    val actionButtonDefaultSize: Dp = 56.dp
    val actionButtonLargeSize: Dp = 64.dp

    // action button icon size
    val actionButtonXSmallIconSize: Dp = 20.dp
    val actionButtonSmallIconSize: Dp = 24.dp
    val actionButtonDefaultIconSize: Dp = 24.dp
    val actionButtonLargeIconSize: Dp = 32.dp

    /**
     * Regular buttons draw a 2.dp border, twice the 1.dp of action buttons.
     */
    val buttonBorderSize: Dp = 2.dp
    val actionButtonBorderSize: Dp = 1.dp

    /********** PADDING **********/

    val buttonContentHorizontalPadding: Dp = 16.dp
    val buttonElementsPadding: Dp = 8.dp

    val actionButtonContentHorizontalPadding: Dp = 10.dp
    val actionButtonElementsPadding: Dp = 4.dp

    // Buttons / States
    const val buttonEnabledAlpha: Float = 1f
    /**
     * These are const because Float is a primitive, while Dp is a value class and cannot be const.
     */
    const val buttonDisabledAlpha: Float = 0.4f

    val floatingActionButtonElevation: Dp = 16.dp
    // Smallest side of a floating action button, so the touch target stays at the default height.
    val minButtonSize: Dp = 48.dp

    /********** STACKED BUTTON **********/

    val stackedButtonWidth: Dp = 110.dp
    val stackedButtonHeight: Dp = 80.dp
    val stackedButtonIconSize: Dp = 32.dp
    val stackedButtonElementsPadding: Dp = 4.dp

    /********** RADIO BUTTON **********/
    val radioButtonDefaultSize: Dp = 24.dp
    val radioButtonLargeSize: Dp = 32.dp
    val radioButtonXLargeSize: Dp = 34.dp
}
