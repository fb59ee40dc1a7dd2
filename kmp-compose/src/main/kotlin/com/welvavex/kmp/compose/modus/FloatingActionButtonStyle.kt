package com.welvavex.kmp.compose.modus

/**
 * Colour role of a Modus floating action button:
 * - [PRIMARY], [SECONDARY]: filled in the primary / secondary colour.
 * - [TERTIARY]: the lowest surface container with the surface-variant tint (a map overlay button).
 * - [QUATERNARY]: the surface variant with the primary-variant tint.
 * - [PRIMARY_VARIANT]: the toggle look (surface container, surface-variant when on).
 */
enum class FloatingActionButtonStyle {
    PRIMARY,
    SECONDARY,
    TERTIARY,
    QUATERNARY,
    PRIMARY_VARIANT,
}
