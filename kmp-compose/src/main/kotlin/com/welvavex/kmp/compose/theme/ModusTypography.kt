/*
 * Defines the typography set the Modus theme passes to composables, with one TextStyle for each
 * named text role.
 */
package com.welvavex.kmp.compose.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.TextStyle

@Immutable
data class ModusTypography(
    val display1: TextStyle,
    val h1: TextStyle,
    val h2: TextStyle,
    val h3: TextStyle,
    val h4: TextStyle,
    val h5: TextStyle,
    val h6: TextStyle,
    val subHeader: TextStyle,
    val button1: TextStyle,
    val button2: TextStyle,
    val button3: TextStyle,
    val caption1: TextStyle,
    val caption2: TextStyle,
    val body: TextStyle,
    val body1: TextStyle,
    val body2: TextStyle,
    val smallText: TextStyle,
    val smallText1: TextStyle,
    val mini: TextStyle,
    val actionButton1: TextStyle,
    val actionButton2: TextStyle,
)
