package com.welvavex.kmp.compose.modus

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Size option for an accordion.
 *
 * @param height The height used for this size.
 */
enum class AccordionSize(val height: Dp) {
    SMALL(48.dp),
    DEFAULT(56.dp),
    LARGE(64.dp),
    /**
     * X_LARGE shares LARGE's 64dp height, so both render equally tall.
     */
    X_LARGE(64.dp)
}
