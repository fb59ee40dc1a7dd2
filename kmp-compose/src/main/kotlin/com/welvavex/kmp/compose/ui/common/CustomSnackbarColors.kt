/*
 * Groups the five colours that one snackbar style needs, so they pass together as a single value.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.ui.graphics.Color

data class CustomSnackbarColors(
    val backgroundColor: Color,
    val borderColor: Color,
    val indicatorColor: Color,
    val messageTextColor: Color,
    val iconTintColor: Color
)
