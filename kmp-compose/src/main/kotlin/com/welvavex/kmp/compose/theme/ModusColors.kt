/*
 * Bundles a Material ColorScheme with the Modus-only colours and exposes the scheme's roles as
 * read-through properties, so callers take every colour from one object. Those properties, and the
 * Modus aliases at the end, are computed getters outside the primary constructor. Equality,
 * hashCode and copy therefore look only at the constructor values, and copying with a new material
 * changes every forwarded role at once.
 */
package com.welvavex.kmp.compose.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * The Modus palette: the Material colour scheme plus the Modus colours Material has no slot for.
 * The palettes (lightModusColorPalette, darkModusColorPalette) pass the Modus colours positionally,
 * in the order of this constructor. Equality is by value, so `ModusTheme.colors == darkModusColorPalette`
 * tells whether the dark palette is in use.
 */
@Immutable
data class ModusColors(
    val material: ColorScheme,
    val primaryVariant: Color,
    val secondaryVariant: Color,
    val tertiaryVariant: Color,
    val modusActionButtonTint: Color,
    val surfaceContainerLowest: Color,
    val modusDisabledIcon: Color,
    val modusActionButtonBackground: Color,
    val modusActionButtonPressedBackground: Color,
    val modusUnselectedTint: Color,
    val modusDividerColor: Color,
    val modusDisabledChipText: Color,
    val modusErrorBackground: Color,
    val modusSuccessBackground: Color,
    val modusSuccessTint: Color,
    val modusSuccessIndicator: Color,
    val onToggleSurfaceContainer: Color,
    val widgetShadow: Color,
    val onSurfaceContainerLowest: Color,
    val modusDisabledChipBackground: Color,
    val modusProgressIndicatorBackground: Color,
    val modusLabelColor: Color,
    val modusBottomNavigatorIndicator: Color,
    val modusAccordionHeader: Color,
    val surfaceContainerLow: Color,
    val interactive: Color,
    val modusInfoTint: Color,
) {
    /**
     * Each getter reads material on every access and keeps no field, so it always agrees with the
     * current scheme; primary here is material.primary and cannot be set apart from it.
     */
    val primary: Color get() = material.primary
    val onPrimary: Color get() = material.onPrimary
    val primaryContainer: Color get() = material.primaryContainer
    val secondary: Color get() = material.secondary
    val onSecondary: Color get() = material.onSecondary
    val secondaryContainer: Color get() = material.secondaryContainer
    val tertiary: Color get() = material.tertiary
    val onTertiary: Color get() = material.onTertiary
    val tertiaryContainer: Color get() = material.tertiaryContainer
    val background: Color get() = material.background
    val onBackground: Color get() = material.onBackground
    val surface: Color get() = material.surface
    val onSurface: Color get() = material.onSurface
    val surfaceVariant: Color get() = material.surfaceVariant
    val onSurfaceVariant: Color get() = material.onSurfaceVariant
    val surfaceTint: Color get() = material.surfaceTint
    val error: Color get() = material.error
    val onError: Color get() = material.onError
    val errorContainer: Color get() = material.errorContainer
    val outline: Color get() = material.outline
    val outlineVariant: Color get() = material.outlineVariant

    // Modus names that share a colour with another role
    val modusIcon: Color get() = material.onSurface
    val filterIconBackground: Color get() = material.primary
    /**
     * Follows the constructor's modusInfoTint rather than a Material slot, so the info indicator
     * and the info tint can only differ if this getter is changed.
     */
    val modusInfoIndicator: Color get() = modusInfoTint
    val modusBadgeSecondaryBackground: Color get() = material.secondaryContainer
    /**
     * Follows onSurfaceContainerLowest from the constructor, so both change together.
     */
    val modusMfaSecondaryText: Color get() = onSurfaceContainerLowest
    /**
     * Returns the same value as onSurfaceVariant and has no colour of its own.
     */
    val onSurfaceLow: Color get() = material.onSurfaceVariant
}
