/*
 * Enumerates the selectable color palettes, with MODUS as the only one.
 */
package com.welvavex.kmp.compose.theme

enum class ColorPallet {
    MODUS
}
