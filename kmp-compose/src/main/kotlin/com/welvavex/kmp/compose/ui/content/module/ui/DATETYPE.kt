/*
 * Marks which end of a date range, start or end, a picker is editing.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

enum class DATETYPE {
    FROM, TO,
}
