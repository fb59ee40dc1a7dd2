/*
 * Defines the app's Compose theme: fixed color constants, a light and a dark ModusColors palette,
 * a typography set, shapes, and the composables that install them. The settings-driven ModusTheme
 * collects the stored theme string from SettingsManagerInterface and turns it into a dark flag. It
 * passes that flag to the explicit-flag overload, which builds ModusTypography and ModusShapes,
 * picks a palette, and provides all three through LocalModusTypography, LocalModusShapes and
 * LocalModusColors around MaterialTheme. getLoginViewColors reads the current palette back and
 * chooses login colors from it. The remaining top-level colors and the two short-code mapping
 * functions are plain values that do not follow the dark flag.
 */
package com.welvavex.kmp.compose.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welvavex.presenter.settings.SettingsManagerInterface
import org.koin.compose.getKoin

/**
 * Private colors can only be reached from this file, through the palettes and the public aliases
 * further down. The internal ones below can also be used anywhere else in this module.
 */
private val welvavexBlueDark: Color = Color(0xFF004F83)
private val welvavexYellow: Color = Color(0xFFFBAD26)
private val welvavexGray: Color = Color(0xFF252A2E)
private val welvavexGreen: Color = Color(0xFF349C44)
private val welvavexRed: Color = Color(0xFFB44E2A)

internal val welvavexBlue: Color = Color(0xFF0063A3)
internal val blueDark: Color = Color(0xFF0E416C)
internal val bluePale: Color = Color(0xFFDCEDF9)

/**
 * highlightBlue and highlightBlueVariant leave this file only through
 * imageVectorFillColorHighlightBlue and assetBadgeDefaultBackgroundDark. darkModeBlue feeds the
 * dark palette and the dark login colors.
 */
private val highlightBlue: Color = Color(0xFF0067FE)
private val highlightBlueVariant: Color = Color(0xFF018CD6)
private val darkModeBlue: Color = Color(0xFF019AEB)

/**
 * blueLight fills the last slot of the light palette and is also exposed as
 * borderStrokeSelectedColor and focusedIndicatorColor.
 */
private val blueLight: Color = Color(0xFF217CBB)

private val gray10: Color = Color(0xFF171C1E)
private val gray9: Color = Color(0xFF353A40)
private val gray8: Color = Color(0xFF464B52)
private val gray7: Color = Color(0xFF585C65)
private val gray6: Color = Color(0xFF6A6E79)
private val gray5: Color = Color(0xFF7D808D)
private val gray4: Color = Color(0xFF90939F)
private val gray3: Color = Color(0xFFA3A6B1)
private val gray2: Color = Color(0xFFB7B9C3)
private val gray1: Color = Color(0xFFCBCDD6)
private val gray0: Color = Color(0xFFE0E1E9)
private val grayLight: Color = Color(0xFFF1F1F6)

private val white: Color = Color(0xFFFFFFFF)
private val black: Color = Color(0xFF000000)

private val yellowDark: Color = Color(0xFFE49325)
private val yellowLight: Color = Color(0xFFFEC157)
private val yellowPale: Color = Color(0xFFFFF5E4)

private val redDark: Color = Color(0xFFAB1F26)
private val red: Color = Color(0xFFDA212C)
private val redLight: Color = Color(0xFFE86363)
private val redPale: Color = Color(0xFFFEDDDD)

private val greenDark: Color = Color(0xFF006638)
private val green: Color = Color(0xFF1E8A44)
private val greenLight: Color = Color(0xFF4EA646)
private val greenPale: Color = Color(0xFFE0ECCF)

/**
 * Everything after the Material scheme is positional. The order must match the ModusColors
 * constructor, and each of the 26 slots must line up with the same slot in darkModusColorPalette.
 */
val lightModusColorPalette = ModusColors(
    lightColorScheme(
        primary = welvavexBlue,
        onPrimary = white,
        primaryContainer = bluePale,
        secondary = gray9,
        onSecondary = white,
        secondaryContainer = gray2,
        tertiary = gray1,
        onTertiary = welvavexGray,
        tertiaryContainer = white,
        background = grayLight,
        onBackground = black,
        surface = white,
        onSurface = welvavexGray,
        surfaceVariant = bluePale,
        onSurfaceVariant = gray8,
        surfaceTint = welvavexBlueDark,
        error = grayLight,
        onError = red,
        errorContainer = redPale,
        outline = gray0,
        outlineVariant = gray2
    ),
    welvavexBlueDark,
    gray10,
    gray2,
    welvavexBlue,
    white,
    gray4,
    white,
    bluePale,
    gray6,
    gray0,
    gray7,
    grayLight,
    white,
    greenDark,
    greenDark,
    white,
    black,
    gray8,
    gray1,
    welvavexGray.copy(
        alpha = 0.4f
    ),
    welvavexGray,
    gray2,
    bluePale,
    gray0,
    welvavexBlueDark,
    blueLight
)

/**
 * Dark counterpart, using the same slot order as lightModusColorPalette. Slot 1 here pairs with
 * slot 1 there, so a swap in one list shows up as a mismatched color in only one mode.
 * primaryContainer and surfaceVariant use darkModeBlue with its alpha replaced by 0.3f through
 * copy, so the color actually seen depends on what is drawn underneath.
 */
val darkModusColorPalette = ModusColors(
    darkColorScheme(
        primary = darkModeBlue,
        onPrimary = white,
        primaryContainer = darkModeBlue.copy(
            alpha = 0.3f
        ),
        secondary = gray6,
        onSecondary = white,
        secondaryContainer = gray2,
        tertiary = gray10,
        onTertiary = white,
        tertiaryContainer = welvavexGray,
        background = welvavexGray,
        onBackground = white,
        surface = gray9,
        onSurface = white,
        surfaceVariant = darkModeBlue.copy(
            alpha = 0.3f
        ),
        onSurfaceVariant = white,
        surfaceTint = white,
        error = red,
        onError = white,
        errorContainer = redPale,
        outline = gray7,
        outlineVariant = gray7
    ),
    blueDark,
    gray7,
    gray10,
    gray10,
    gray10,
    gray5,
    white,
    gray9,
    gray4,
    gray8,
    gray6,
    redDark,
    greenDark,
    white,
    green,
    white,
    black,
    gray2,
    gray1,
    welvavexGray,
    welvavexGray,
    black,
    Color.Transparent,
    welvavexGray,
    darkModeBlue,
    darkModeBlue
)

/**
 * Applies the Modus theme, following the stored theme setting.
 */
@Composable
fun ModusTheme(
    colorPallet: ColorPallet = ColorPallet.MODUS,
    settingsManager: SettingsManagerInterface = getKoin().get(),
    content: @Composable () -> Unit
) {
    // Starts as light until getTheme emits its first value, so the first frame uses
    // lightModusColorPalette even on a dark system.
    val darkTheme = remember { mutableStateOf(false) }
    // isSystemInDarkTheme is composable and cannot be called inside the coroutine, so it is read
    // here; the collector restarts when it (or the settings manager) changes. A coroutine launched
    // straight from composition would be cancelled before it collects anything.
    val isSystemInDarkTheme = isSystemInDarkTheme()
    LaunchedEffect(settingsManager, isSystemInDarkTheme) {
        // If getTheme or collect throws, the effect simply ends and is not retried. Only a change
        // of settingsManager or of the system dark flag relaunches it and subscribes again. After
        // a relaunch, darkTheme is updated only when getTheme emits to the new collector.
        try {
            // "DARK" and "LIGHT" (ThemeType names) pick that palette; null or any other value
            // (e.g. "system") follows the system. Each emission recomposes the content.
            settingsManager.getTheme().collect { theme ->
                darkTheme.value = when (theme) { "DARK" -> true; "LIGHT" -> false; else -> isSystemInDarkTheme }
            }
        } catch (e: Exception) {
            // The current theme is kept when the setting can't be read
        }
    }
    // darkTheme is snapshot state read here, so every value the collector writes reruns this call
    // with the new flag and swaps the palette provided below.
    ModusTheme(
        darkTheme = darkTheme.value,
        colorPallet = colorPallet,
        content = content
    )
}

/**
 * Takes the dark flag directly instead of reading settings, so the result depends only on its
 * arguments. The settings-driven overload above calls into it, and any direct caller gets a
 * deprecation warning from the compiler.
 */
@Deprecated("This one is for Dev Purposes only - use the other one")
@Composable
fun ModusTheme(
    darkTheme: Boolean,
    colorPallet: ColorPallet = ColorPallet.MODUS,
    content: @Composable () -> Unit
) {
    // The 21 TextStyles are positional and must follow the ModusTypography constructor order.
    // Several share the same size, for example three at 12.sp with 16.sp line height that differ
    // only in weight or letter spacing, so slot position is what tells them apart. The whole set
    // is built again on each composition of this function.
    val modusTypography = ModusTypography(
        TextStyle(
            fontSize = 34.sp,
            lineHeight = 46.sp,
            fontFamily = openSansFontFamily(),
            fontWeight = FontWeight.W600,
            letterSpacing = 0.25.sp
        ),
        TextStyle(
            fontSize = 30.sp,
            lineHeight = 40.sp,
            fontFamily = openSansFontFamily(),
            fontWeight = FontWeight.W600,
            letterSpacing = 0.25.sp
        ),
        TextStyle(
            fontSize = 24.sp,
            lineHeight = 36.sp,
            fontFamily = openSansFontFamily(),
            fontWeight = FontWeight.W600,
            letterSpacing = 0.25.sp
        ),
        TextStyle(
            fontSize = 20.sp,
            lineHeight = 30.sp,
            fontFamily = openSansFontFamily(),
            fontWeight = FontWeight.W600,
            letterSpacing = 0.15.sp
        ),
        TextStyle(
            fontSize = 18.sp,
            lineHeight = 28.sp,
            fontFamily = openSansFontFamily(),
            fontWeight = FontWeight.W600,
            letterSpacing = 0.15.sp
        ),
        TextStyle(
            fontSize = 16.sp,
            lineHeight = 24.sp,
            fontFamily = openSansFontFamily(),
            fontWeight = FontWeight.W600,
            letterSpacing = 0.15.sp
        ),
        TextStyle(
            fontSize = 14.sp,
            lineHeight = 24.sp,
            fontFamily = openSansFontFamily(),
            fontWeight = FontWeight.W600,
            letterSpacing = 0.15.sp
        ),
        TextStyle(
            fontSize = 18.sp,
            lineHeight = 28.sp,
            fontFamily = openSansFontFamily(),
            fontWeight = FontWeight.W400
        ),
        TextStyle(
            fontSize = 16.sp,
            lineHeight = 24.sp,
            fontFamily = openSansFontFamily(),
            fontWeight = FontWeight.W600,
            letterSpacing = 0.25.sp
        ),
        TextStyle(
            fontSize = 14.sp,
            lineHeight = 24.sp,
            fontFamily = openSansFontFamily(),
            fontWeight = FontWeight.W700,
            letterSpacing = 0.25.sp
        ),
        TextStyle(
            fontSize = 12.sp,
            lineHeight = 20.sp,
            fontFamily = openSansFontFamily(),
            fontWeight = FontWeight.W700,
            letterSpacing = 0.15.sp
        ),
        TextStyle(
            fontSize = 12.sp,
            lineHeight = 16.sp,
            fontFamily = openSansFontFamily(),
            fontWeight = FontWeight.W600,
            letterSpacing = 1.sp
        ),
        TextStyle(
            fontSize = 10.sp,
            lineHeight = 12.sp,
            fontFamily = openSansFontFamily(),
            fontWeight = FontWeight.W600,
            letterSpacing = 1.5.sp
        ),
        TextStyle(
            fontSize = 14.sp,
            lineHeight = 21.sp,
            fontFamily = openSansFontFamily(),
            fontWeight = FontWeight.W400,
            letterSpacing = 0.02.sp
        ),
        TextStyle(
            fontSize = 16.sp,
            lineHeight = 22.sp,
            fontFamily = openSansFontFamily(),
            fontWeight = FontWeight.W400,
            letterSpacing = 0.15.sp
        ),
        TextStyle(
            fontSize = 14.sp,
            lineHeight = 20.sp,
            fontFamily = openSansFontFamily(),
            fontWeight = FontWeight.W400,
            letterSpacing = 0.25.sp
        ),
        TextStyle(
            fontSize = 12.sp,
            lineHeight = 16.sp,
            fontFamily = openSansFontFamily(),
            fontWeight = FontWeight.W400,
            letterSpacing = 0.5.sp
        ),
        TextStyle(
            fontSize = 12.sp,
            lineHeight = 16.sp,
            fontFamily = openSansFontFamily(),
            fontWeight = FontWeight.W600,
            letterSpacing = 0.5.sp
        ),
        TextStyle(
            fontSize = 10.sp,
            lineHeight = 16.sp,
            fontFamily = openSansFontFamily(),
            fontWeight = FontWeight.W600,
            letterSpacing = 0.05.sp
        ),
        TextStyle(
            fontSize = 12.sp,
            lineHeight = 16.sp,
            fontFamily = openSansFontFamily(),
            fontWeight = FontWeight.W600,
            letterSpacing = 0.03.sp
        ),
        TextStyle(
            fontSize = 14.sp,
            lineHeight = 16.sp,
            fontFamily = openSansFontFamily(),
            fontWeight = FontWeight.W600,
            letterSpacing = 0.02.sp
        )
    )

    // Six shapes in ModusShapes constructor order. The 4.dp radius appears in both the first and
    // the fifth slot as separate instances, so editing one leaves the other unchanged.
    val modusShapes = ModusShapes(
        RoundedCornerShape(4.dp),
        RoundedCornerShape(100.dp),
        RoundedCornerShape(2.dp),
        RoundedCornerShape(8.dp),
        RoundedCornerShape(4.dp),
        RoundedCornerShape(5.dp)
    )

    // The when has no else branch, so it compiles only while the listed branches cover every
    // ColorPallet value. Adding a value requires a branch here that returns a ModusColors.
    val modusColorScheme = when (colorPallet) {
        // darkTheme true yields darkModusColorPalette and false yields lightModusColorPalette;
        // this choice is what getLoginViewColors later compares against.
        ColorPallet.MODUS -> if (darkTheme) darkModusColorPalette else lightModusColorPalette
    }

    // All three Modus locals are provided together, so anything inside content can read
    // typography, shapes and colors from the same theme pass. Reading them outside this provider
    // gets whatever defaults those locals declare.
    CompositionLocalProvider(
        LocalModusTypography provides modusTypography,
        LocalModusShapes provides modusShapes,
        LocalModusColors provides modusColorScheme
    ) {
        // MaterialTheme receives only the material part of the chosen palette. The extra Modus
        // slots are reachable only through LocalModusColors, and typography and shapes only
        // through the Modus locals.
        MaterialTheme(
            colorScheme = modusColorScheme.material,
            content = content
        )
    }
}

/**
 * Static composition local whose default is a fresh LoginViewColors(). A read with no enclosing
 * provider gets that default, and a change to a provided value recomposes the whole subtree
 * beneath the provider.
 */
val LocalLoginViewColors: ProvidableCompositionLocal<LoginViewColors> = staticCompositionLocalOf { LoginViewColors() }

/**
 * Returns the login view colors for the current Modus palette.
 */
@Composable
fun getLoginViewColors(): LoginViewColors {
    // Any palette other than darkModusColorPalette, the light one included, gets the default
    // LoginViewColors.
    return if (ModusTheme.colors == darkModusColorPalette) {
        // Dark-palette login colors. Any LoginViewColors constructor parameter not named here
        // keeps its default.
        LoginViewColors(
            roundedCanvasColor = blueDark,
            cityBackImageTintColor = welvavexBlue,
            cityFrontImageTintColor = darkModeBlue,
            oneMobileLogoTintColor = white
        )
    } else {
        // Reached for the light palette and for any other palette that does not compare equal to
        // darkModusColorPalette.
        LoginViewColors()
    }
}

/**
 * Backgrounds returned by classificationShortCodeToColor. inspectionActivityType also serves as
 * the fallback for codes that match no branch.
 */
val caseActivityType: Color = Color(0xFFFBBF24)
val caseTaskActivityType: Color = Color(0xFF34D399)
val caseViolationActivityType: Color = Color(0xFFF97316)
val inspectionActivityType: Color = Color(0xFFDB2777)
val workOrderActivityType: Color = Color(0xFF22D3EE)
val serviceRequestActivityType: Color = Color(0xFF8B5CF6)

/**
 * Every foreground is Color.Black, so classificationShortCodeToForegroundColor currently returns
 * black for any code, null included.
 */
val caseActivityTypeForeground: Color = Color.Black
val caseTaskActivityTypeForeground: Color = Color.Black
val caseViolationActivityTypeForeground: Color = Color.Black
val inspectionActivityTypeForeground: Color = Color.Black
val workOrderActivityTypeForeground: Color = Color.Black
val serviceRequestActivityTypeForeground: Color = Color.Black

/**
 * From here on the colors are fixed top-level values, not palette slots. They look the same in
 * light and dark mode unless the caller picks a Light or Dark variant itself.
 */
val imageVectorFillColorGray: Color = welvavexGray
val imageVectorFillColorBlue: Color = welvavexBlue
val imageVectorFillColorHighlightBlue: Color = highlightBlue

val borderStrokeNormalColor: Color = gray0
val borderStrokeSelectedColor: Color = blueLight

//Snackbar
val snackbarBackgroundWarning: Color = yellowPale
/**
 * The success background here is greenDark, while snackbarSuccessGreen below is a separate value
 * built from green.
 */
val snackbarBackgroundError: Color = redPale
val snackbarBackgroundSuccess: Color = greenDark
val snackbarBackgroundInfo: Color = bluePale

val snackbarSuccessGreen: Color = green
val customSnackbarBackgroundWarning: Color = white
val snackbarBackgroundAlternativeError: Color = redDark

//End Snackbar

//Chips

val filterChipBackground: Color = gray1
val filterChipText: Color = welvavexGray
//End Chips

val successBadgeBackground: Color = green
val warningBadgeBackground: Color = welvavexYellow
val warningBadgeText: Color = welvavexGray
val errorBadgeBackground: Color = red
val tertiaryBadgeBackground: Color = gray1
val tertiaryBadgeText: Color = welvavexGray

val activityBadgeTurquoise: Color = Color(0xFF00B4C5)
val activityBadgeGreen: Color = Color(0xFF00BF7D)
val activityBadgePurple: Color = Color(0xFF5928ED)
val activityBadgePurpleLight: Color = Color(0xFFD8B4FE)
val activityBadgeBlue: Color = Color(0xFF0073E6)
val activityBadgeOrange: Color = Color(0xFFF57600)
val activityBadgePink: Color = Color(0xFFE6308A)
val activityBadgeTextLight: Color = white
val activityBadgeTextDark: Color = welvavexGray

val statusBadgeBackground: Color = gray1
val statusBadgeText: Color = welvavexGray
val statusBadgeGreen: Color = green
val statusBadgeTextLight: Color = white

/**
 * The Light and Dark variants are separate values, and nothing in this file selects between them.
 * The caller must check the theme, for example by comparing ModusTheme.colors the way
 * getLoginViewColors does. The dark background is transparent, so the border and text carry the
 * badge in dark mode.
 */
val localDraftBadgeBackgroundLight: Color = yellowPale
val localDraftBadgeTextLight: Color = gray10
val localDraftBadgeBackgroundDark: Color = Color.Transparent
val localDraftBadgeTextDark: Color = yellowDark
val localDraftBadgeBorder: Color = yellowDark

val linkBadgeChildBackground: Color = gray5
val linkBadgeParentBackground: Color = gray9
val linkBadgeText: Color = white

val priorityBadgeErrorBackground: Color = red
val priorityBadgeWarningBackground: Color = welvavexYellow
val priorityBadgeSuccessBackground: Color = green
val priorityBadgeDefaultBackground: Color = gray7
val priorityBadgeTextLight: Color = white
val priorityBadgeTextDark: Color = welvavexGray

/**
 * Same Light and Dark pattern as the draft badge. Both error variants resolve to red, so only the
 * default background differs by mode.
 */
val assetBadgeDefaultBackgroundLight: Color = blueDark
val assetBadgeDefaultBackgroundDark: Color = highlightBlueVariant
val assetBadgeErrorBackgroundLight: Color = red
val assetBadgeErrorBackgroundDark: Color = red
val assetBadgeText: Color = white

/**
 * The track is white in both modes, because this is a fixed value rather than a palette slot.
 */
val progressIndicatorForegroundColor: Color = greenLight
val progressIndicatorTrackColor: Color = white
val iconUnselectedTint: Color = gray6
val projectListDivider: Color = gray2
val mapLayerContentTitle: Color = gray6

val errorIndicatorColor: Color = red
val warningIndicatorColor: Color = yellowPale

val imageMarkupBackgroundColor: Color = grayLight
val appChooserIconBackgroundColor: Color = gray0

val draftBadgeBackgroundColor: Color = yellowPale
val draftBadgeBorderColor: Color = yellowDark

val myCourtBadgeBackgroundColor = welvavexBlueDark
val myCourtBadgeBorderColor = welvavexBlueDark

val focusedIndicatorColor: Color = blueLight
val mfaBorderIndicator: Color = red
val mfaImageTint: Color = welvavexBlue
val mfaUnfocusedIndicator: Color = gray8

val dropDownItemBackgroundSelected: Color = bluePale
val dropDownItemBackgroundNormal: Color = white

val permissionDisabledSnackbarBackground: Color = welvavexGray

val scrollbarColor = gray4

/**
 * Returns the background color for a given activity type.
 */
fun classificationShortCodeToColor(classificationShortCode: String?): Color {
    // Matching is exact and case-sensitive on the whole string, and "CWCT" and "CWC" are separate
    // branches, so "CWCT" never lands in the "CWC" case. Null, "cwc" or any unlisted code reaches
    // else and returns inspectionActivityType, the same color as "CWI".
    return when (classificationShortCode) {
        "CWC" -> caseActivityType

        "CWI" -> inspectionActivityType

        "CWW" -> workOrderActivityType

        "CWCT" -> caseTaskActivityType

        "CWCV" -> caseViolationActivityType

        "CWSR" -> serviceRequestActivityType

        else -> inspectionActivityType
    }
}

/**
 * Returns the foreground color for a given activity type.
 */
fun classificationShortCodeToForegroundColor(classificationShortCode: String?): Color {
    // Mirrors classificationShortCodeToColor branch for branch, including the fallback to the
    // inspection entry. Keep both in step when adding a code, so a new background gets a matching
    // foreground instead of the inspection one.
    return when (classificationShortCode) {
        "CWC" -> caseActivityTypeForeground

        "CWI" -> inspectionActivityTypeForeground

        "CWW" -> workOrderActivityTypeForeground

        "CWCT" -> caseTaskActivityTypeForeground

        "CWCV" -> caseViolationActivityTypeForeground

        "CWSR" -> serviceRequestActivityTypeForeground

        else -> inspectionActivityTypeForeground
    }
}
