/*
 * Defines the app's light and dark colour sets, both a Material ColorScheme and the extra
 * ExtendedColorScheme, and a theme composable that provides them. AppTheme() picks light or dark
 * once, from its darkTheme argument, and then provides the matching extended scheme, the dark flag
 * and the Material scheme together. The AppTheme object reads those back inside composition, so
 * components reach every colour through one name.
 */
package com.almefen.flow.ui.foundation.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/** Colours the Material scheme has no slot for: the brand gradient, states and the chat bubbles. */
@Immutable
data class ExtendedColorScheme(
    val primaryVariant: Color,
    val secondaryVariant: Color,
    val disabledIndicator: Color,
    val success: Color,
    val successVariant: Color,
    val error: Color,
    val errorVariant: Color,
    val chatBubbleBg: Color,
    val chatBubbleText: Color,
)

/**
 * The light extended colours, and the default for LocalExtendedColorScheme.
 */
private val LightExtended = ExtendedColorScheme(
    primaryVariant = Color(0xFF5B5BF0),
    secondaryVariant = Color(0xFFB04BE0),
    disabledIndicator = Color(0xFFD0D0D8),
    success = Color(0xFF2E9D5B),
    successVariant = Color(0xFFDFF3E6),
    error = Color(0xFFD93A3A),
    errorVariant = Color(0xFFFBE3E3),
    chatBubbleBg = Color(0xFFEDEDF5),
    chatBubbleText = Color(0xFF1B1B22),
)

/**
 * A copy of the light set, so primaryVariant, secondaryVariant, success and error stay the same in
 * both themes and the brand gradient does not change with the theme.
 */
private val DarkExtended = LightExtended.copy(
    disabledIndicator = Color(0xFF44444E),
    successVariant = Color(0xFF1E3A29),
    errorVariant = Color(0xFF4A2020),
    chatBubbleBg = Color(0xFF2A2A33),
    chatBubbleText = Color(0xFFF1F1F5),
)

/**
 * Only these slots are set; every other Material colour keeps the lightColorScheme default.
 */
private val LightColors = lightColorScheme(
    primary = Color(0xFF5B5BF0),
    onPrimary = Color.White,
    background = Color(0xFFF6F6FA),
    surface = Color.White,
    onSurface = Color(0xFF1B1B22),
    error = Color(0xFFD93A3A),
)

/**
 * As with the light scheme, the unset slots keep the darkColorScheme defaults.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFF8C8CFF),
    onPrimary = Color.White,
    background = Color(0xFF131318),
    surface = Color(0xFF1C1C23),
    onSurface = Color(0xFFF1F1F5),
    error = Color(0xFFFF6B6B),
)

/**
 * Composables read outside AppTheme() get the light set. Because the local is static, a new value
 * recomposes everything under the provider rather than only its readers.
 */
val LocalExtendedColorScheme = staticCompositionLocalOf { LightExtended }

/** True while the dark scheme is in use (images that come in a dark and a light copy read it). */
val LocalDarkTheme = staticCompositionLocalOf { false }

/**
 * Read-only accessors for the current theme values; each getter is valid only inside composition.
 */
object AppTheme {
    val colorScheme: ColorScheme
        @Composable @ReadOnlyComposable get() = MaterialTheme.colorScheme

    val typography: Typography
        @Composable @ReadOnlyComposable get() = MaterialTheme.typography

    val extendedColorScheme: ExtendedColorScheme
        @Composable @ReadOnlyComposable get() = LocalExtendedColorScheme.current
}

/**
 * darkTheme defaults to the system setting at first composition, and a caller can force either
 * scheme.
 */
@Composable
fun AppTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // All three values come from the same darkTheme, so the extended colours, the dark flag and
    // the Material scheme can't disagree.
    CompositionLocalProvider(
        LocalExtendedColorScheme provides if (darkTheme) DarkExtended else LightExtended,
        LocalDarkTheme provides darkTheme,
    ) {
        MaterialTheme(colorScheme = if (darkTheme) DarkColors else LightColors, content = content)
    }
}
