/*
 * Supplies a fallback typography composition local and builds a font family from three shared font
 * resources at regular, semibold and bold weights.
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
 * As a static local, changing the provided value recomposes the whole subtree under the provider
 * instead of tracking individual readers.
 */
val LocalModusTypography = staticCompositionLocalOf {
    // This default applies only when no provider is present, and then every style slot is plain
    // TextStyle.Default.
    ModusTypography(
        TextStyle.Default,
        TextStyle.Default,
        TextStyle.Default,
        TextStyle.Default,
        TextStyle.Default,
        TextStyle.Default,
        TextStyle.Default,

        TextStyle.Default,
        TextStyle.Default,

        TextStyle.Default,
        TextStyle.Default,
        TextStyle.Default,
        TextStyle.Default,

        TextStyle.Default,
        TextStyle.Default,
        TextStyle.Default,
        TextStyle.Default,
        TextStyle.Default,
        TextStyle.Default,
        TextStyle.Default,
        TextStyle.Default,
        TextStyle.Default,
    )
}

@Composable
fun openSansFontFamily() = run {
    // The !! assertion makes a null result from asFont throw here rather than produce a family
    // missing a weight.
    val openSansRegular = SharedRes.fonts.opensans_regular.asFont(FontWeight.W400)!!
    val openSansSemiBold = SharedRes.fonts.opensans_semibold.asFont(FontWeight.W600)!!
    val openSansBold = SharedRes.fonts.opensans_bold.asFont(FontWeight.W700)!!

    // Compose matches a text style's FontWeight against these faces, so W400, W600 and W700 hit
    // exact files and other weights resolve to the closest of the three.
    FontFamily(
        openSansRegular,
        openSansSemiBold,
        openSansBold
    )
}
