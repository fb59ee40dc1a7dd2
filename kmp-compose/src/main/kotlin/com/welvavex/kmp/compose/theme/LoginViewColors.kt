package com.welvavex.kmp.compose.theme

import androidx.compose.ui.graphics.Color

/**
 * Colors of the view elements on the login page / view.
 */
data class LoginViewColors(
    val roundedCanvasColor: Color = bluePale,
    val cityBackImageTintColor: Color = blueDark,
    val plainBackgroundTintColor: Color = blueDark,
    val cityFrontImageTintColor: Color = welvavexBlue,
    val oneMobileLogoTintColor: Color = welvavexBlue,
)
