/*
 * Gives the tree a fallback typography and builds the Open Sans family from shared font resources.
 * The default local holds TextStyle.Default for every role, so styled text depends on a provider
 * higher in the tree.
 */
package com.welvavex.kmp.compose.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.asFont

/**
 * Because it is static, providing a new value recomposes the whole subtree under the provider
 * rather than tracking individual readers.
 */
val LocalModusTypography =
    staticCompositionLocalOf {
        ModusTypography(
            display1 = TextStyle.Default,
            h1 = TextStyle.Default,
            h2 = TextStyle.Default,
            h3 = TextStyle.Default,
            h4 = TextStyle.Default,
            h5 = TextStyle.Default,
            h6 = TextStyle.Default,
            subHeader = TextStyle.Default,
            button1 = TextStyle.Default,
            button2 = TextStyle.Default,
            button3 = TextStyle.Default,
            caption1 = TextStyle.Default,
            caption2 = TextStyle.Default,
            body = TextStyle.Default,
            body1 = TextStyle.Default,
            body2 = TextStyle.Default,
            smallText = TextStyle.Default,
            smallText1 = TextStyle.Default,
            mini = TextStyle.Default,
            actionButton1 = TextStyle.Default,
            actionButton2 = TextStyle.Default,
        )
    }

@Composable
fun openSansFontFamily(): FontFamily {
    // The weight given here is what FontFamily matches against when a TextStyle asks for W400,
    // W600 or W700, and !! throws if asFont returns null.
    val regular = SharedRes.fonts.opensans_regular.asFont(FontWeight.W400)!!
    val semibold = SharedRes.fonts.opensans_semibold.asFont(FontWeight.W600)!!
    val bold = SharedRes.fonts.opensans_bold.asFont(FontWeight.W700)!!
    // Other weights resolve by Compose's weight matching, so W500 falls back to the W400 regular
    // font.
    return FontFamily(regular, semibold, bold)
}
