/*
 * Provides the typography composition local, whose fallback gives every role TextStyle.Default,
 * and a composable that builds the Open Sans family from shared font resources.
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
 * Being static, a newly provided value recomposes the whole subtree below the provider instead of
 * only the places that read it.
 */
val LocalModusTypography = staticCompositionLocalOf {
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
        button4 = TextStyle.Default,
        caption1 = TextStyle.Default,
        caption2 = TextStyle.Default,
        body = TextStyle.Default,
        body1 = TextStyle.Default,
        body2 = TextStyle.Default,
        smallText = TextStyle.Default,
        smallText1 = TextStyle.Default,
        mini = TextStyle.Default,
        actionButton1 = TextStyle.Default,
        actionButton2 = TextStyle.Default
    )
}

/**
 * asFont must be called from composition; each !! throws if a font fails to resolve, and every
 * call builds a new family of weights 400, 600 and 700.
 */
@Composable
fun openSansFontFamily() = FontFamily(
    SharedRes.fonts.opensans_regular.asFont(FontWeight.W400)!!,
    SharedRes.fonts.opensans_semibold.asFont(FontWeight.W600)!!,
    SharedRes.fonts.opensans_bold.asFont(FontWeight.W700)!!,
)
